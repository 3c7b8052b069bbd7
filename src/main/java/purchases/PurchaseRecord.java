/*
 * Read-only view of one purchase: product id, token and whether it renews.
 */
package purchases;

/**
 * A verified purchase (app.billing.PurchaseInfo).
 */
public interface PurchaseRecord {
    boolean isAutoRenewing();

    String getProductId();

    String getPurchaseToken();
}
