package app.common;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

import net.garvotec.android.commons.licensing.upgradeactivity.OwnedSkuClickAction;
import net.garvotec.android.commons.licensing.upgradeactivity.UpgradeActivity;

import kotlin.jvm.internal.Intrinsics;

import theme.ThemeHelper;

import upgrade.UpgradeClickListener;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public long lastClickTime;
    public int clickCount;

    @Override
    public void onClick(@NonNull final View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Counts the clicks made within 2 seconds of the first one
        long currentSystemTime;
        // The first click opens a 2000 ms window and sets the count to 0. Each click inside that
        // window adds one.
        if ((currentSystemTime = SystemClock.elapsedRealtime()) < lastClickTime) {
            clickCount++;
        } else {
            // Set the limiting time (2 seconds from first click event)
            lastClickTime = currentSystemTime + 2000;
            clickCount = 0;
        }

        // The count reaches 8 on the ninth click inside the window, because the first click counts
        // as 0.
        if (clickCount >= 8) {
            // Eight quick clicks offer to consume the SKU
            OwnedSkuClickAction listener = (OwnedSkuClickAction) this;
            UpgradeActivity activity = listener.binder.lifecycle.getActivity();
            String sku = listener.sku;
            int activityId = UpgradeActivity.ACTIVITY_ID;
            Objects.requireNonNull(activity);
            Context themedContext = ThemeHelper.wrapContext(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            String title = "Consume SKU " + sku + "?";
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setMessage("You should never see this dialog. But if you find it (most likely by accident) you should never ever click on OK ;-)");
            builder.setPositiveButton(android.R.string.ok, new UpgradeClickListener(activity, sku));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();

            // Reset the limiting time
            lastClickTime = 0;
        }
    }
}
