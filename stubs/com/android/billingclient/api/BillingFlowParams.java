/*
 * Stand-in for Play Billing's BillingFlowParams (com.android.billingclient:billing 3.x): the product
 * a purchase flow is for and, for an upgrade, the SKU and purchase token it replaces.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {

    final SkuDetails skuDetails;
    final String oldSku;
    final String oldPurchaseToken;

    private BillingFlowParams(SkuDetails skuDetails, String oldSku, String oldPurchaseToken) {
        this.skuDetails = skuDetails;
        this.oldSku = oldSku;
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String oldSku;
        private String oldPurchaseToken;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            this.oldSku = oldSku;
            this.oldPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * This builds even with no SkuDetails set; the real 3.x builder throws
         * IllegalArgumentException in that case.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, oldSku, oldPurchaseToken);
        }
    }
}
