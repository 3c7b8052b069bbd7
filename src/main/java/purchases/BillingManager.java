/*
 * Declares the billing calls the app makes, generic over the purchase and product types, with a
 * small value class for failed calls. consumePurchase returns an int at once, while its outcome
 * arrives later.
 */
package purchases;

import android.app.Activity;

/**
 * The app's billing manager (BillingClientLifecycle): holds the verified purchases of type P and
 * the product details of type S, and consumes purchases. Failed billing calls are reported as
 * {@link BillingError}s.
 */
public interface BillingManager<P extends PurchaseRecord, S extends ProductDetails> {

    /**
     * Consumes the purchase of the sku; the result arrives asynchronously.
     */
    int consumePurchase(Activity activity, String sku);

    /**
     * A billing response code other than OK, with the billing library's debug message.
     */
    final class BillingError {
        public final int code;
        public final String message;

        /**
         * Both fields are final and set only here, so an error keeps its code and message once
         * created.
         */
        public BillingError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
