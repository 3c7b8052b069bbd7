/*
 * Click listener that approves one discount request by passing the request's id and the status
 * string "APPROVED" to DiscountsManagementActivity.updateRequestStatus.
 */
package app.callbacks;

import android.view.View;

import net.garvotec.android.apps.focustimer.activity.DiscountsManagementActivity;

public final class ApproveClickListener implements View.OnClickListener {
    public final DiscountsManagementActivity.RequestAdapter owner;
    public final DiscountsManagementActivity.Request request;

    public ApproveClickListener(final DiscountsManagementActivity.RequestAdapter owner, final DiscountsManagementActivity.Request request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void onClick(final View view) {
        // The adapter's context is cast to DiscountsManagementActivity, so the adapter must be
        // created with that activity as its context or the click throws ClassCastException.
        DiscountsManagementActivity.updateRequestStatus((DiscountsManagementActivity) owner.getContext(), request.requestId, "APPROVED");
    }
}
