/*
 * Lists finished sessions in a chosen time range that fail validation, and lets the user open each
 * one in a detail dialog to edit or delete it. The time range comes from the starting intent or
 * falls back to the current week. After sign-in a Firebase range query is attached to the user's
 * sessions; each snapshot rebuilds the shared item list and refreshes the adapter, title and
 * empty-state text. Edits from the dialog are written back to the same sessions node, and the live
 * listener then redraws the list. The listener and tag sync are detached in onStop.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.DialogActionListener;
import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.TagsSync;
import app.upload.CallbackAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import net.garvotec.android.apps.focustimer.utils.DataFormatter;
import net.garvotec.android.apps.focustimer.utils.CalendarUtils;

import timber.log.Timber;

/**
 * Activity for displaying invalid records and fixing them
 */
public class InvalidRecordsFixingActivity extends PassiveAuthenticatingActivity implements WorkingBlockDetailDialogFragment.OnSessionChangedListener {

    public static final String EXTRA_TIME_RANGE_START = InvalidRecordsFixingActivity.class.getName() + ".extra.TIME_RANGE_START";
    public static final String EXTRA_TIME_RANGE_END = InvalidRecordsFixingActivity.class.getName() + ".extra.TIME_RANGE_END";
    /**
     * Backing list shared by reference with the adapter, so the listener mutates it in place and
     * only has to call notifyDataSetChanged.
     */
    public final List<InvalidRecordItem> items = new ArrayList<>();
    public final TagsSync tagsSync = new TagsSync();
    @BindView(android.R.id.list)
    public ListView mListView;
    @BindView(R.id.progressBar)
    public ProgressBar mProgressBar;
    @BindView(R.id.noDataInfo)
    public TextView mNoDataInfoTextView;
    public Query rangeQuery;
    public DatabaseReference sessionsRef;
    public ValueEventListener sessionsListener;
    public long timeRangeStart;
    public long timeRangeEnd;
    public InvalidRecordsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_records_fixing_activity);
        ButterKnife.bind(this, getWindow().getDecorView());

        // The week starts on Monday only when the stored preference is exactly "MONDAY"; any other
        // value gives the other week layout.
        boolean mondayFirstPreference = PreferencesHelper.getStringPreferenceByKey(this, getString(R.string.preferences_key_first_day_of_week)).equals("MONDAY");
        // Either extra may be missing on its own, and each then falls back to the bound of the
        // week that contains the current time.
        this.timeRangeStart = getIntent().getLongExtra(EXTRA_TIME_RANGE_START, CalendarUtils.getWeekStartAt(mondayFirstPreference, System.currentTimeMillis()));
        this.timeRangeEnd = getIntent().getLongExtra(EXTRA_TIME_RANGE_END, CalendarUtils.getWeekEndAt(mondayFirstPreference, System.currentTimeMillis()));

        this.adapter = new InvalidRecordsAdapter(this, items);
        mListView.setAdapter(adapter);

        Timber.i("onCreate finished()");
    }

    @Override
    public void onSessionUpdated(Session origSession, Set<Tag> confirmedTags) {
        // The list stays hidden until the value listener fires again with the written data and
        // makes it visible.
        mListView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        // setValue replaces everything under the session node, so the tags child is written
        // second; in the reverse order the session write could overwrite the confirmed tags.
        DatabaseReference childReference = sessionsRef.child(origSession.getUuid());
        childReference.setValue(origSession);
        Map<String, String> tagDatabaseMap = TimerFragment.toTagMap(confirmedTags);
        childReference.child("tags").setValue(tagDatabaseMap).addOnCompleteListener(new CallbackAdapter(this));
    }

    @Override
    public void onUserAuthenticated(String userId) {
        Timber.i("Login successful, querying data...");
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        sessionsRef = db.getReference("sessions/" + userId);
        sessionsRef.keepSynced(true);
        tagsSync.subscribe(db, userId);

        // Removing the listener from the previous query keeps a repeated sign-in from leaving two
        // listeners that both rebuild the list.
        if (rangeQuery != null) {
            rangeQuery.removeEventListener(sessionsListener);
        }

        // Firebase startAt/endAt are inclusive, so sessions that start exactly on either bound are
        // included.
        rangeQuery = sessionsRef.orderByChild("startedAt").startAt(timeRangeStart).endAt(this.timeRangeEnd);
        rangeQuery.keepSynced(true);

        sessionsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the full range, so the list is rebuilt from scratch rather
                // than merged.
                items.clear();

                Timber.d("Processing snapshot...");

                for (DataSnapshot sessionSnap : dataSnapshot.getChildren()) {
                    Session session = sessionSnap.getValue(Session.class);
                    Timber.d("Found session: %s", session);
                    Set<Tag> sessionTags = FocusPeriodFinishService.readTags(sessionSnap.child("tags"));
                    tagsSync.applyStoredTagSettings(sessionTags, false);

                    // A session stored without its own uuid takes its node key, so later writes in
                    // onSessionUpdated go to the same child.
                    if (session.getUuid() == null) {
                        session.setUuid(sessionSnap.getKey());
                    }

                    // Only FINISHED sessions are validated; sessions in any other state never
                    // appear in the list.
                    if (session.getState() == SessionState.FINISHED) {
                        // validate() yields 0 for a valid session, otherwise the string resource of the error
                        int errorCode = session.validate();
                        if (errorCode != 0) {
                            items.add(new InvalidRecordItem(session, sessionTags, errorCode));
                        }
                    }

                }

                Timber.d("Processing finished...");

                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                mNoDataInfoTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                // For example, three invalid sessions give the title plus " (3)"; with none the
                // plain title is used and the no-data text is shown.
                String countPostfix = items.size() > 0 ? " (" + items.size() + ")" : "";
                InvalidRecordsFixingActivity.this.setTitle(getString(R.string.invalid_records_fixing_activity_title) + countPostfix);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logged; the list is not updated and the progress bar stays as it was.
                Timber.e(databaseError.getMessage(), "Load cancelled");
            }
        };
        rangeQuery.addValueEventListener(sessionsListener);
    }

    @Override
    public void onTokenExpired() {
        Timber.w("Showing unauthenticated state screen");
        // Shows the authorization error view in place of the progress bar and list.
        findViewById(R.id.authorizationError).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(android.R.id.list).setVisibility(View.GONE);
    }

    @Override
    public void onDeleteRequested(final Session session) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fragment_manually_log_alert_dialog_delete_item_title);
        builder.setMessage(R.string.fragment_manually_log_alert_dialog_delete_item_message);
        // Cancel has no listener and only closes the dialog; the delete itself is left to
        // DialogActionListener, which is given the session.
        builder.setPositiveButton(android.R.string.ok, new DialogActionListener(this, session));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Either field may still be null if authentication never finished before the activity
        // stopped.
        if (rangeQuery != null && sessionsListener != null) {
            rangeQuery.removeEventListener(sessionsListener);
        }
        tagsSync.unsubscribe();
    }

    public class InvalidRecordsAdapter extends ArrayAdapter<InvalidRecordItem> {

        public static final int ROW_TYPE = 0;
        public final LayoutInflater inflater;

        public InvalidRecordsAdapter(Context context, List<InvalidRecordItem> items) {
            // Resource id 0 is passed because getView inflates its own row layout instead of
            // relying on ArrayAdapter's default view.
            super(context, 0, items);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final InvalidRecordItem item = getItem(position);
            // A recycled view is reused only if it is a RelativeLayout; anything else is replaced
            // by a freshly inflated row.
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                convertView = inflater.inflate(R.layout.activity_invalid_records_fixing_activity_row, parent, false);
            }

            final TextView errorMessageTextView = convertView.findViewById(R.id.errorMessage);
            errorMessageTextView.setText(item.errorMessage);
            final TextView sessionDateTextView = convertView.findViewById(R.id.sessionDate);
            sessionDateTextView.setText(item.sessionDate);
            final View fixItButton = convertView.findViewById(R.id.mFixItButton);
            // The click listener is set again on every bind, so a recycled row opens the dialog
            // for its current item and not the one it showed before.
            fixItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WorkingBlockDetailDialogFragment
                            .newInstance(item.session, item.tags)
                            .show(getSupportFragmentManager(), "detailTag");
                }
            });

            return convertView;
        }
    }

    public class InvalidRecordItem {
        public final Set<Tag> tags;
        public Session session;
        public String sessionDate;
        public String errorMessage;

        /**
         * Date text and message are resolved once here; errorCode must be a string resource id,
         * since getString looks it up directly.
         */
        public InvalidRecordItem(Session session, Set<Tag> tags, int errorCode) {
            this.session = session;
            this.tags = tags;
            this.sessionDate = DataFormatter.formatDateRange(InvalidRecordsFixingActivity.this, session.getStartedAt(), session.getFinishedAt());
            this.errorMessage = InvalidRecordsFixingActivity.this.getString(errorCode);
        }
    }
}
