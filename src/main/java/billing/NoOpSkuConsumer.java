package billing;

import iab.BillingService;

import lifecycle.ValueObserver;

public final class NoOpSkuConsumer implements ValueObserver {
    public static final NoOpSkuConsumer INSTANCE = new NoOpSkuConsumer();

    @Override
    public final void onChanged(Object o) {
        // Only casts the value and ignores it, so any other value type throws ClassCastException.
        BillingService.PurchaseResult it = (BillingService.PurchaseResult) o;
        int i = BillingViewModel.placeholder;
    }
}
