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
import ui.BaseListenerActivity;
import app.callbacks.ViewClickListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.garvotec.android.apps.focustimer.R;

import q7.a_2;
import q7.b_2;
import q7.f_2;
import q7.i_2;
import q7.m_2;
import q7.p_2;

/**
 * Lists discount requests still pending, meaning neither APPROVED nor REJECTED, with buttons to
 * approve or reject each.
 */
public class DiscountsManagementActivity extends BaseListenerActivity {

    @BindView(android.R.id.list)
    public ListView mListView;

    @BindView(R.id.progressBar)
    public ProgressBar mProgressBar;

    @BindView(R.id.noDataInfo)
    public TextView mNoDataInfoTextView;


    public final List<Request> requests = new ArrayList<>();

    public RequestAdapter adapter;

    public m_2 requestsQuery;

    public f_2 requestsReference;

    public p_2 requestsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_management_activity);
        ButterKnife.bind(this, getWindow().getDecorView());
    }

    @Override
    public void attachRequestsListener(String id) {
        requestsReference = i_2.a().b("discountRequests");
        requestsReference.f(true);
        // Detach the listener from the old query before replacing it, so repeated calls don't
        // stack listeners on the list.
        if (requestsQuery != null) {
            requestsQuery.h(requestsListener);
        }
        requestsQuery = requestsReference;
        requestsQuery.f(true);
        adapter = new RequestAdapter(this, requests);
        mListView.setAdapter(adapter);
        // The adapter is set before the listener is registered, so the first callback always has
        // an adapter to notify.
        requestsListener = new p_2() {

            @Override
            public void a(a_2 snapshot) {
                // Each snapshot rebuilds the list from scratch instead of appending to it.
                requests.clear();
                df.a_2.a("Processing snapshot...");
                for (a_2 child : snapshot.b()) {
                    df.a_2.a("Found data: %s", child);

                    String requestStatus = z7.b_2.b(child.a("requestStatus").a.s.getValue(), String.class);
                    // Every child needs a requestStatus, because equals is called on it. Decided
                    // requests are skipped, so a row disappears once its status is set.
                    if (!requestStatus.equals("APPROVED") && !requestStatus.equals("REJECTED")) {
                        String requestId = child.c();
                        String schoolEmail = z7.b_2.b(child.a("schoolEmail").a.s.getValue(), String.class);
                        requests.add(new Request(requestId, requestStatus, schoolEmail));
                    }
                }
                df.a_2.a("Processing finished.");
                mProgressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // The no-data text shows only when no pending request remains.
                mNoDataInfoTextView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void b(b_2 error) {
                df.a_2.d(error.b(), "Error is: %s, %d, %s", error, error.a, error.c);
            }
        };
        requestsQuery.c(requestsListener);
    }

    /**
     * Writes the new status under <requestId>/requestStatus. The next snapshot drops the row if
     * the status is APPROVED or REJECTED.
     */
    public static void updateRequestStatus(DiscountsManagementActivity activity, String requestId, String status) {
        activity.requestsReference.l(requestId).l("requestStatus").p(status).c(new EventDispatcher(activity));
    }

    @Override
    public void onCleared() {
        // nothing to do here
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null checks cover a stop before any listener was attached.
        if (requestsQuery != null && requestsListener != null) {
            requestsQuery.h(requestsListener);
        }
    }

    public class RequestAdapter extends ArrayAdapter<Request> {

        public final LayoutInflater inflater;

        public RequestAdapter(Context context, List<Request> requests) {
            super(context, 0, requests);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            // Reuses the recycled row when the list provides one.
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
            // Listeners are set on every bind because a recycled row still holds the previous
            // request's listeners.
            approveButton.setOnClickListener(new ApproveClickListener(this, request));

            final View rejectButton = rowView.findViewById(R.id.reject);
            rejectButton.setOnClickListener(new ViewClickListener(this, request));

            return rowView;
        }
    }

    /**
     * Immutable row data: the database key, the current status and the school email.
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
