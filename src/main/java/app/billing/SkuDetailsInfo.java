/*
 * Adapts billing-library SkuDetails to the app's ProductDetails interface, reading each value from
 * the wrapped object on every call. The string getters check for null and throw rather than pass a
 * null on, while the price comes through as a long in micros, so a price of 1.99 reads as 1990000.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import purchases.ProductDetails;

import kotlin.jvm.internal.Intrinsics;

/**
 * Billing details of a SKU.
 */
public final class SkuDetailsInfo implements ProductDetails {

    public final SkuDetails skuDetails;

    @Override
    public String getOriginalJson() {
        String originalJson = skuDetails.getOriginalJson();
        Intrinsics.checkNotNullExpressionValue(originalJson, "skuDetails.originalJson");
        return originalJson;
    }

    @Override
    public String getPriceCurrencyCode() {
        String currencyCode = skuDetails.getPriceCurrencyCode();
        Intrinsics.checkNotNullExpressionValue(currencyCode, "skuDetails.priceCurrencyCode");
        return currencyCode;
    }

    @Override
    public String getFreeTrialPeriod() {
        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
        Intrinsics.checkNotNullExpressionValue(freeTrialPeriod, "skuDetails.freeTrialPeriod");
        return freeTrialPeriod;
    }

    @Override
    public String getSubscriptionPeriod() {
        String subscriptionPeriod = skuDetails.getSubscriptionPeriod();
        Intrinsics.checkNotNullExpressionValue(subscriptionPeriod, "skuDetails.subscriptionPeriod");
        return subscriptionPeriod;
    }

    @Override
    public long getPriceAmountMicros() {
        // Micros are millionths of the currency unit; no rounding or conversion happens here.
        return skuDetails.getPriceAmountMicros();
    }

    public SkuDetailsInfo(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
