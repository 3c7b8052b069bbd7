/*
 * Counts rapid clicks inside a two-second window that starts at the first click; a click after the
 * window ends starts a new window with the count at zero. Reaching the threshold opens a dialog
 * that cannot be cancelled by touching outside it, offering to consume the SKU, and then resets
 * the window so the next click starts over. The class must actually be a ConsumeSkuClickListener,
 * because the click handler casts itself to that type.
 */
package app.common;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

import net.garvotec.android.commons.licensing.upgradeactivity.ConsumeSkuClickListener;
import net.garvotec.android.commons.licensing.upgradeactivity.UpgradeActivity;

import o4.zf;

import themes.ThemeHelper;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public long lastClickTime;
    public int clickCount;

    @Override
    public void onClick(@NonNull final View v) {
        zf.e(v, "v");
        // Counts the clicks made within 2 seconds of the first one
        long currentSystemTime;
        // The window is not pushed forward by later clicks; it always ends 2000 ms after the click
        // that opened it. elapsedRealtime keeps counting through sleep and is not affected by
        // wall-clock changes.
        if ((currentSystemTime = SystemClock.elapsedRealtime()) < lastClickTime) {
            clickCount++;
        } else {
            // Set the limiting time (2 seconds from first click event)
            lastClickTime = currentSystemTime + 2000;
            clickCount = 0;
        }

        // The first click sets the count to 0 and each later click inside the window adds 1. So
        // the dialog appears on the ninth click within two seconds, when the count reaches 8.
        if (clickCount >= 8) {
            // Eight quick clicks offer to consume the SKU
            ConsumeSkuClickListener listener = (ConsumeSkuClickListener) this;
            UpgradeActivity activity = listener.parent.host.this$0;
            String sku = listener.sku;
            int activityId = UpgradeActivity.ACTIVITY_ID;
            Objects.requireNonNull(activity);
            ThemeHelper themeHelper = ThemeHelper.INSTANCE;
            n.c_2 themedContext = ThemeHelper.createThemedContext(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            String title = "Consume SKU " + sku + "?";
            AlertController.AlertParams params = builder.a;
            params.d = title;
            params.m = false;
            params.f = "You should never see this dialog. But if you find it (most likely by accident) you should never ever click on OK ;-)";
            // Both buttons use platform string resources; only OK gets a listener, built from the
            // activity and the SKU, while Cancel just dismisses the dialog.
            builder.i(android.R.string.ok, new ke.e_2(activity, sku));
            builder.f(android.R.string.cancel, null);
            builder.n();

            // Reset the limiting time
            lastClickTime = 0;
        }
    }
}
