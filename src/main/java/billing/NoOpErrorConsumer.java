/*
 * Holds a single shared observer, INSTANCE, that accepts billing errors and drops them, so every
 * place that observes with it uses the same object.
 */
package billing;

import purchases.BillingManager;

import androidx.lifecycle.Observer;

public final class NoOpErrorConsumer implements Observer {
    public static final NoOpErrorConsumer INSTANCE = new NoOpErrorConsumer();

    @Override
    public final void onChanged(Object o) {
        // Only casts the value and ignores it, so any other value type throws ClassCastException.
        BillingManager.BillingError it = (BillingManager.BillingError) o;
    }
}
