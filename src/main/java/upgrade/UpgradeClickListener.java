/*
 * Handles a dialog button by consuming the purchase of one product id through the activity's
 * view-model billing client. It then closes the activity after a short delay.
 */
package upgrade;

import android.content.DialogInterface;
import android.os.Handler;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;
import net.garvotec.android.commons.licensing.upgradeactivity.UpgradeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UpgradeClickListener implements DialogInterface.OnClickListener {

    public final UpgradeActivity activity;
    public final String sku;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UpgradeActivity activity = this.activity;
        UpgradeViewModel viewModel = activity.viewModel;
        // The activity's viewModel must be assigned before any click, or an uninitialized-property
        // exception is thrown here.
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }

        String sku = this.sku;
        Intrinsics.checkNotNullParameter(sku, "sku");
        ((BillingClientLifecycle)viewModel.billingLifecycle).consumePurchase(activity, sku);
        (new Handler()).postDelayed(new Runnable() {
            public final void run() {
                UpgradeClickListener.this.activity.finish();
            }
        }, 300L);
    }

    public UpgradeClickListener(UpgradeActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }
}
