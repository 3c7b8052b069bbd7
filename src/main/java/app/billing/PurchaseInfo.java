/*
 * Adapts a billing-library Purchase to the app's PurchaseRecord interface, forwarding auto-renew
 * state, SKU and purchase token straight from the wrapped object.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import purchases.PurchaseRecord;

import kotlin.jvm.internal.Intrinsics;

/**
 * Details of a purchase.
 */
public final class PurchaseInfo implements PurchaseRecord {
    public final Purchase purchase;

    @Override
    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    @Override
    public String getProductId() {
        String optString = purchase.getSku();
        // The SKU and token getters throw instead of returning null when the library value is
        // missing.
        Intrinsics.checkNotNullExpressionValue(optString, "purchase.sku");
        return optString;
    }

    @Override
    public String getPurchaseToken() {
        String optString = purchase.getPurchaseToken();
        Intrinsics.checkNotNullExpressionValue(optString, "purchase.purchaseToken");
        return optString;
    }

    public PurchaseInfo(Purchase purchase) {
        // A null purchase is rejected at construction.
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        this.purchase = purchase;
    }
}
