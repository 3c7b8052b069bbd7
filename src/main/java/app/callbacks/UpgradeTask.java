/*
 * Holds the UpgradeActivity that the SKU-picker click listener and the purchase observer both
 * reach through.
 */
package app.callbacks;

import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

public class UpgradeTask {

    public final UpgradeActivity activity;

    public UpgradeTask(final UpgradeActivity activity) {
        this.activity = activity;
    }
}
