package app.billing;

import com.android.billingclient.api.Purchase;

import app.store.PurchaseDetails;

import o4.zf;

/**
 * 购买详细信息
 */
public final class PurchaseInfo implements PurchaseDetails {
    public final Purchase purchase;

    @Override
    public boolean isAutoRenewing() {
        // A missing key reads as false.
        return purchase.c.optBoolean("autoRenewing");
    }

    @Override
    public String getProductId() {
        // A missing productId yields an empty string, not null.
        String optString = purchase.c.optString("productId");
        zf.d(optString, "purchase.sku");
        return optString;
    }

    @Override
    public String getPurchaseToken() {
        // Reads "token" first and falls back to "purchaseToken" only when "token" is absent.
        String optString = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
        zf.d(optString, "purchase.purchaseToken");
        return optString;
    }

    public PurchaseInfo(Purchase purchase) {
        zf.e(purchase, "purchase");
        this.purchase = purchase;
    }
}
