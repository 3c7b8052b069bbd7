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
 * Click handler for three cases. kind is set by the constructor and decides the casts of first and
 * second.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0: {
                DiscountsManagementActivity.RequestAdapter adapter = (DiscountsManagementActivity.RequestAdapter) this.first;
                DiscountsManagementActivity.Request request = (DiscountsManagementActivity.Request) this.second;
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
                // The request email is shown for confirmation. Nothing is rejected until OK is
                // pressed, which runs ConfirmRemovalListener kind 0.
                String message = "Are you sure you want to reject request for email " + request.email + "?";
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new ConfirmRemovalListener(adapter, request));
                // Cancel has no listener attached, so choosing it leaves the request unchanged.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                return;
            }
            case 1: {
                InvalidRecordsFixingActivity.InvalidRecordsAdapter adapter = (InvalidRecordsFixingActivity.InvalidRecordsAdapter) this.first;
                InvalidRecordsFixingActivity.InvalidRecordItem item = (InvalidRecordsFixingActivity.InvalidRecordItem) this.second;
                // The detail dialog receives the record's session and tags exactly as stored.
                WorkingBlockDetailDialogFragment.newInstance(item.session, item.tags)
                        .show(((InvalidRecordsFixingActivity) adapter.getContext()).getSupportFragmentManager(), WorkingBlockDetailDialogFragment.TAG);
                return;
            }
            // kind 2 or any other value other than 0 or 1 ends up here.
            default: {
                SoundChoiceDialogFragment fragment = (SoundChoiceDialogFragment) this.first;
                Activity activity = (Activity) this.second;
                // The sound choice callback is handed to checkPaidVersion, together with the
                // STANDARD edition and false.
                EditionManager.checkPaidVersion(activity, 4754, EditionManager.Edition.STANDARD, new SoundChoiceCallback(fragment), false);
                return;
            }
        }
    }

    public ViewClickListener(DiscountsManagementActivity.RequestAdapter first, DiscountsManagementActivity.Request second) {
        kind = 0;
        this.first = first;
        this.second = second;
    }

    public ViewClickListener(InvalidRecordsFixingActivity.InvalidRecordsAdapter first, InvalidRecordsFixingActivity.InvalidRecordItem second) {
        kind = 1;
        this.first = first;
        this.second = second;
    }

    public ViewClickListener(SoundChoiceDialogFragment first, Activity second) {
        kind = 2;
        this.first = first;
        this.second = second;
    }
}
