/*
 * Lists pending discount requests from the Firebase Realtime Database path "discountRequests" once
 * the user is authenticated. onUserAuthenticated attaches a value listener; each snapshot rebuilds
 * the shared requests list in place, keeps only entries whose status is neither APPROVED nor
 * REJECTED, then notifies the adapter and switches the progress and empty-state views. Every row
 * binds approve and reject listeners to its request. updateRequestStatus writes a new status back,
 * and that change arrives as a new snapshot, which drops the handled entry. onStop detaches the
 * listener.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.upload.EventDispatcher;
import app.callbacks.ApproveClickListener;
import app.callbacks.ViewClickListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.garvotec.android.apps.focustimer.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import timber.log.Timber;

public class DiscountsManagementActivity extends PassiveAuthenticatingActivity {

    @BindView(android.R.id.list)
    public ListView mListView;

    @BindView(R.id.progressBar)
    public ProgressBar mProgressBar;

    @BindView(R.id.noDataInfo)
    public TextView mNoDataInfoTextView;


    /**
     * The adapter is given this same list instance, so clearing and refilling it here is what the
     * ListView shows after notifyDataSetChanged.
     */
    public final List<Request> requests = new ArrayList<>();

    public RequestAdapter adapter;

    public Query requestsQuery;

    public DatabaseReference requestsReference;

    public ValueEventListener requestsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_management_activity);
        ButterKnife.bind(this, getWindow().getDecorView());
    }

    @Override
    public void onUserAuthenticated(String id) {
        requestsReference = FirebaseDatabase.getInstance().getReference("discountRequests");
        requestsReference.keepSynced(true);
        // Removing the previous listener keeps a repeated authentication callback from registering
        // two listeners.
        if (requestsQuery != null) {
            requestsQuery.removeEventListener(requestsListener);
        }
        // The query is the whole node with no server-side filter; pending entries are selected on
        // the client below.
        requestsQuery = requestsReference;
        requestsQuery.keepSynced(true);
        adapter = new RequestAdapter(this, requests);
        mListView.setAdapter(adapter);
        requestsListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each snapshot holds the full node, so the list is rebuilt from scratch instead
                // of merged.
                requests.clear();
                Timber.d("Processing snapshot...");
                for (DataSnapshot child : snapshot.getChildren()) {
                    Timber.d("Found data: %s", child);

                    String requestStatus = child.child("requestStatus").getValue(String.class);
                    // Any status other than the two final values counts as pending and is listed.
                    if (!requestStatus.equals("APPROVED") && !requestStatus.equals("REJECTED")) {
                        String requestId = child.getKey();
                        String schoolEmail = child.child("schoolEmail").getValue(String.class);
                        requests.add(new Request(requestId, requestStatus, schoolEmail));
                    }
                }
                Timber.d("Processing finished.");
                // The progress bar is hidden by the first snapshot and stays hidden for later
                // ones.
                mProgressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                mNoDataInfoTextView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Errors are only logged; the progress bar stays visible and the list is left
                // unchanged.
                Timber.e(error.toException(), "Error is: %s, %d, %s", error, error.getCode(), error.getDetails());
            }
        };
        requestsQuery.addValueEventListener(requestsListener);
    }

    /**
     * Uses requestsReference, which is assigned only in onUserAuthenticated, so calls must come
     * after authentication; write failures go to an EventDispatcher for the activity.
     */
    public static void updateRequestStatus(DiscountsManagementActivity activity, String requestId, String status) {
        activity.requestsReference.child(requestId).child("requestStatus").setValue(status).addOnFailureListener(new EventDispatcher(activity));
    }

    @Override
    public void onTokenExpired() {
        // nothing to do here
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both checks cover onStop running before authentication has created the query and
        // listener.
        if (requestsQuery != null && requestsListener != null) {
            requestsQuery.removeEventListener(requestsListener);
        }
    }

    public class RequestAdapter extends ArrayAdapter<Request> {

        public final LayoutInflater inflater;

        public RequestAdapter(Context context, List<Request> requests) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, requests);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            // A recycled row is reused; otherwise a new row is inflated without being attached to
            // the parent.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.activity_discount_management_activity_row, parent, false);
            } else {
                rowView = convertView;
            }
            final Request request = getItem(position);
            TextView schoolEmailTextView = rowView.findViewById(R.id.email);
            schoolEmailTextView.setText(request.email);

            final TextView statusTextView = rowView.findViewById(R.id.status);
            statusTextView.setText(request.status);

            final View approveButton = rowView.findViewById(R.id.approve);
            // Listeners are reassigned on every bind, so a recycled row acts on the request now
            // shown, not an earlier one.
            approveButton.setOnClickListener(new ApproveClickListener(this, request));

            final View rejectButton = rowView.findViewById(R.id.reject);
            rejectButton.setOnClickListener(new ViewClickListener(this, request));

            return rowView;
        }
    }

    /**
     * Immutable snapshot of one request: its database key, its status string and its school email.
     */
    public class Request {
        public final String requestId;
        public final String status;
        public final String email;

        public Request(String requestId, String status, String email) {
            this.requestId = requestId;
            this.status = status;
            this.email = email;
        }
    }
}
