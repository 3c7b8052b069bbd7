/*
 * Binds one card's purchase to fixed values: the activity and both SKUs are captured when the
 * listener is made, and each click starts a purchase with skuToBuy.
 */
package callbacks;

import android.view.View;

import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

/**
 * The buy button of a product card: starts the purchase flow of the SKU to buy (the upgrade or
 * discounted SKU of the card's product).
 */
public final class PurchaseClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;
    public final String productSku;
    public final String skuToBuy;

    public PurchaseClickListener(UpgradeActivity activity, String productSku, String skuToBuy) {
        this.activity = activity;
        this.productSku = productSku;
        this.skuToBuy = skuToBuy;
    }

    @Override
    public void onClick(View view) {
        // Every click calls purchase again, and nothing here blocks repeated taps.
        activity.billing.purchase(activity, skuToBuy);
    }
}
