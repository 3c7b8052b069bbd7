/*
 * Starts UpgradeActivity for a result when a dialog button it is attached to is clicked, passing
 * the stored request code so the activity's onActivityResult can match the return; the which
 * argument is ignored.
 */
package app.focustimer.core;

import android.app.Activity;
import android.content.DialogInterface;

import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

public final class UpgradeClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int requestCode;

    public UpgradeClickListener(Activity activity, int requestCode) {

        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        activity.startActivityForResult(UpgradeActivity.createIntent(activity), requestCode);
    }

}
