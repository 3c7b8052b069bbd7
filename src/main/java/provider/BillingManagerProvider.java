/*
 * Lets code reach the billing manager through the Application without knowing its class; the type
 * parameters carry the purchase and product types through.
 */
package provider;

import purchases.BillingManager;
import purchases.ProductDetails;
import purchases.PurchaseRecord;

/**
 * Implemented by the Application that hands out the app's billing manager.
 */
public interface BillingManagerProvider<P extends PurchaseRecord, S extends ProductDetails> {
    BillingManager<P, S> getBillingManager();
}
