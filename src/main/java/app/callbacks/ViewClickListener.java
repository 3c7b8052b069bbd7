/*
 * View click listener for three screens: rejecting a discount request after a confirmation dialog,
 * opening the detail dialog for an invalid record, and putting a sound choice behind the STANDARD
 * edition check. In kind 1 the adapter's context is cast to the hosting activity, so that adapter
 * must be created with the activity.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.focustimer.core.EditionManager;
import eventstore.SoundChoiceCallback;
import net.garvotec.android.apps.focustimer.activity.DiscountsManagementActivity;
import net.garvotec.android.apps.focustimer.activity.InvalidRecordsFixingActivity;
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;

/**
 * Click handler for three cases. kind is set by the constructor and decides the casts of owner and
 * payload.
 */
public final class ViewClickListener implements View.OnClickListener {
    /**
     * The constructor sets this to 0, 1 or 2, and 2 takes the default branch.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0: {
                DiscountsManagementActivity.RequestAdapter adapter = (DiscountsManagementActivity.RequestAdapter) this.owner;
                DiscountsManagementActivity.Request request = (DiscountsManagementActivity.Request) this.payload;
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
                // The request email is shown for confirmation. Nothing is rejected until OK is
                // pressed, which runs ConfirmRemovalListener kind 0.
                String message = "Are you sure you want to reject request for email " + request.email + "?";
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new ConfirmRemovalListener(adapter, request));
                // Cancel has no listener, so it only dismisses the dialog and leaves the request
                // unchanged.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                return;
            }
            case 1: {
                // The click casts the adapter's context to InvalidRecordsFixingActivity to reach
                // its support fragment manager, so any other context throws ClassCastException.
                InvalidRecordsFixingActivity.InvalidRecordsAdapter adapter = (InvalidRecordsFixingActivity.InvalidRecordsAdapter) this.owner;
                InvalidRecordsFixingActivity.InvalidRecordItem item = (InvalidRecordsFixingActivity.InvalidRecordItem) this.payload;
                // The detail dialog receives the record's session and tags exactly as stored.
                WorkingBlockDetailDialogFragment.newInstance(item.session, item.tags)
                        .show(((InvalidRecordsFixingActivity) adapter.getContext()).getSupportFragmentManager(), WorkingBlockDetailDialogFragment.TAG);
                return;
            }
            default: {
                SoundChoiceDialogFragment fragment = (SoundChoiceDialogFragment) this.owner;
                Activity activity = (Activity) this.payload;
                // SoundChoiceCallback wraps the dialog fragment and is passed to the STANDARD
                // edition check, which runs against the activity held in payload.
                EditionManager.checkPaidVersion(activity, 4754, EditionManager.Edition.STANDARD, new SoundChoiceCallback(fragment), false);
                return;
            }
        }
    }

    public ViewClickListener(DiscountsManagementActivity.RequestAdapter owner, DiscountsManagementActivity.Request payload) {
        kind = 0;
        this.owner = owner;
        this.payload = payload;
    }

    public ViewClickListener(InvalidRecordsFixingActivity.InvalidRecordsAdapter owner, InvalidRecordsFixingActivity.InvalidRecordItem payload) {
        kind = 1;
        this.owner = owner;
        this.payload = payload;
    }

    public ViewClickListener(SoundChoiceDialogFragment owner, Activity payload) {
        kind = 2;
        this.owner = owner;
        this.payload = payload;
    }
}
