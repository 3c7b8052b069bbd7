package app.callbacks;

import app.focustimer.core.DebugTapListener;
import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

/**
 * Holds the upgrade activity that the SKU picker and the consume callbacks act on.
 */
public class UpgradeTask extends DebugTapListener {

    public final UpgradeActivity activity;

    public UpgradeTask(final UpgradeActivity activity) {
        this.activity = activity;
    }
}
