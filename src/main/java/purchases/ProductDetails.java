/*
 * Read-only view of a store product; the price is given as a long of micros next to its currency
 * code.
 */
package purchases;

/**
 * The store's details of one product (app.billing.SkuDetailsInfo).
 */
public interface ProductDetails {
    String getOriginalJson();

    String getPriceCurrencyCode();

    String getFreeTrialPeriod();

    String getSubscriptionPeriod();

    long getPriceAmountMicros();
}
