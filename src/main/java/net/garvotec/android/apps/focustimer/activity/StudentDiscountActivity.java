/*
 * Lets a signed-in user ask for a student discount by submitting a school email, and shows where
 * that request stands. Once the base class reports a user id, onUserAuthenticated listens to that
 * user's discountRequests entry. Each snapshot is turned into a DiscountStatus, and updateStatus
 * then switches between the email form and a status message. Submitting writes the email and a
 * PENDING status to the same entry, so the listener later reports whatever the database holds.
 * discountRequest and its listener are shared by submit, the listener and onStop, so a submit only
 * works after onUserAuthenticated has run.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.DiscountRequestStatus;

public class StudentDiscountActivity extends PassiveAuthenticatingActivity {

    /**
     * Marks a status that has no message of its own; NO_REQUEST_SUBMITTED uses it because its
     * branch hides the message view.
     */
    private static final int NO_RESOURCE = 0;

    /**
     * Stays null until onUserAuthenticated runs; onStop checks for that before removing the
     * listener.
     */
    public DatabaseReference discountRequest;
    /**
     * Kept so onStop can remove this exact listener instance from discountRequest.
     */
    public ValueEventListener discountRequestListener;
    @BindView(R.id.messagePending)
    public TextView mStatusMessageTextView;
    @BindView(R.id.input_field)
    public EditText mInputField;
    @BindView(R.id.input_field_container)
    public View mInputFieldContainer;
    @BindView(R.id.buttonVerify)
    public Button mButtonVerify;
    @BindView(R.id.message1)
    public TextView mMessage1;

    /**
     * Every status except NO_REQUEST_SUBMITTED hides the form, shows the status's message and
     * disables the button. NO_REQUEST_SUBMITTED shows the form instead. A constant added to
     * DiscountStatus without a case here reaches the default branch and throws.
     */
    public final void updateStatus(final DiscountStatus status) {
        switch (status) {

            case UNAUTHORIZED:
            case APPROVED:
            case REJECTED:
            case REQUEST_PENDING:
            case DETECTING_STATUS:
            case DATABASE_ERROR:
            case SUBMITTING:
                // INVISIBLE keeps the form's space in the layout, while the message view in the
                // other branch uses GONE and frees its space.
                mInputFieldContainer.setVisibility(View.INVISIBLE);
                mInputField.setVisibility(View.INVISIBLE);
                mStatusMessageTextView.setVisibility(View.VISIBLE);
                mStatusMessageTextView.setText(status.messageResId);
                mButtonVerify.setEnabled(false);
                break;

            case NO_REQUEST_SUBMITTED:
                mInputFieldContainer.setVisibility(View.VISIBLE);
                mInputField.setVisibility(View.VISIBLE);
                mStatusMessageTextView.setVisibility(View.GONE);
                // As the input's watcher does: only a well-formed address can be submitted.
                mButtonVerify.setEnabled(Patterns.EMAIL_ADDRESS.matcher(mInputField.getText().toString()).matches());
                break;

            default:
                throw new AssertionError("Missing case for " + status);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_discount_request);
        ButterKnife.bind(this, getWindow().getDecorView());
        mMessage1.setText(getString(R.string.activity_student_discount_message_1, 50));
        // Stays in the checking state until the database listener or onTokenExpired replaces it.
        updateStatus(DiscountStatus.DETECTING_STATUS);
        // Checks the address again after every edit, so the button always follows the current
        // text.
        mInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                // Empty
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before,
                                      final int count) {
                // Empty
            }

            @Override
            public void afterTextChanged(final Editable s) {
                boolean isValid = Patterns.EMAIL_ADDRESS.matcher(mInputField.getText().toString()).matches();
                // A null error clears any earlier error mark once the text becomes valid.
                mInputField.setError(isValid ? null : getString(
                        R.string.activity_student_discount_error_invalid_email));
                mButtonVerify.setEnabled(isValid);
            }
        });
    }

    @OnClick(R.id.buttonVerify)
    public void onEmailSubmitted() {
        // SUBMITTING disables the button at once, so the same email is not written twice.
        updateStatus(DiscountStatus.SUBMITTING);
        final Map<String, Object> map = new HashMap<>();
        map.put("schoolEmail", mInputField.getText().toString());
        // The listener parses this string back with DiscountRequestStatus.valueOf, so it must be
        // the exact name of one of that enum's constants.
        map.put("requestStatus", "PENDING");
        final FirebaseUser firebaseUser = getCurrentUser();
        // If no user is signed in, the map has no requestingEmail entry and only the school email
        // and status are written.
        if (firebaseUser != null) {
            map.put("requestingEmail", firebaseUser.getEmail());
        }
        // Requires onUserAuthenticated to have assigned discountRequest before the button is
        // clicked.
        discountRequest.setValue(map);
        // This status appears as soon as the write is issued, without waiting for it to finish;
        // the listener then replaces it with the stored state.
        updateStatus(DiscountStatus.REQUEST_PENDING);
    }

    @Override
    public void onUserAuthenticated(final String userId) {
        // One node per user id, which is the same path UpgradeActivity reads to decide whether the
        // discount applies.
        discountRequest =
                FirebaseDatabase.getInstance().getReference("discountRequests/" + userId);
        // keepSynced keeps a local copy of this node up to date, so the listener can report from
        // cache.
        discountRequest.keepSynced(true);
        // The listener is stored in the field in the same expression, so onStop can later remove
        // it.
        discountRequest.addValueEventListener(discountRequestListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                DiscountStatus newStatus;
                // No stored value means the user has never submitted, so the email form is shown.
                if (snapshot.getValue() == null) {
                    newStatus = DiscountStatus.NO_REQUEST_SUBMITTED;
                } else {
                    // Assumes the node holds a map; a node of any other shape fails this cast with
                    // ClassCastException.
                    final String requestStatusString = (String) ((Map) snapshot.getValue())
                            .get("requestStatus");
                    // a missing status counts as the first declared one
                    final DiscountRequestStatus requestStatus =
                            requestStatusString != null ?
                                    DiscountRequestStatus.valueOf(requestStatusString) :
                                    DiscountRequestStatus.values()[0];
                    // statuses by declaration order: the first two are both still pending
                    switch (requestStatus.ordinal()) {
                        case 0:
                        case 1:
                            newStatus = DiscountStatus.REQUEST_PENDING;
                            break;
                        case 2:
                            newStatus = DiscountStatus.APPROVED;
                            break;
                        case 3:
                            newStatus = DiscountStatus.REJECTED;
                            break;
                        // A status declared beyond the fourth returns without calling
                        // updateStatus, so the screen keeps whatever it showed before.
                        default:
                            return;
                    }
                }
                updateStatus(newStatus);
            }

            @Override
            public void onCancelled(final DatabaseError error) {
                // Logs the error and then shows the database error message in place of the form.
                Timber.d("Database error: %s", error);
                updateStatus(
                        DiscountStatus.DATABASE_ERROR);
            }
        });
    }

    @Override
    public void onTokenExpired() {
        // Hides the form and shows the authentication failure message.
        updateStatus(DiscountStatus.UNAUTHORIZED);
    }

    /**
     * The status listener is removed while the screen is stopped; onStart signs in again and adds
     * it anew.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (discountRequest != null && discountRequestListener != null) {
            discountRequest.removeEventListener(discountRequestListener);
        }
    }

    @OnClick(R.id.buttonCancel)
    public void onDialogClosed() {
        // Only closes the screen; onStop then removes the status listener.
        finish();
    }

    /**
     * Each constant carries the string resource that updateStatus shows for it.
     */
    public enum DiscountStatus {
        UNAUTHORIZED(R.string.authentication_failed),
        NO_REQUEST_SUBMITTED(NO_RESOURCE),
        REQUEST_PENDING(R.string.student_discount_request_pending),
        DATABASE_ERROR(R.string.student_discount_status_message_database_error),
        SUBMITTING(R.string.student_discount_status_message_submitting),
        APPROVED(R.string.student_discount_status_message_request_approved),
        DETECTING_STATUS(R.string.student_discount_status_message_checking_status),
        REJECTED(R.string.student_discount_status_message_request_rejected);

        /**
         * Holds 0 for NO_REQUEST_SUBMITTED; updateStatus never passes that status's id to setText.
         */
        public final int messageResId;

        DiscountStatus(final int messageResId) {
            this.messageResId = messageResId;
        }
    }
}
