/*
 * Fallback billing view model for applications with no billing manager. At construction it
 * publishes an empty purchase list and a true loading flag. Every billing operation throws
 * UnsupportedOperationException once its argument checks pass.
 */
package billing;

import android.app.Activity;
import android.app.Application;

import java.util.Collections;

import purchases.ProductDetails;

import kotlin.jvm.internal.Intrinsics;

public final class NoBillingViewModel extends BaseBillingViewModel {
    public NoBillingViewModel(Application application) {
        super(application);
        // postValue delivers the empty list asynchronously on the main thread, whereas setValue
        // below updates loading at once and must run on the main thread.
        purchases.postValue(Collections.emptyList());
        loading.setValue(Boolean.TRUE);
    }

    @Override
    public ProductDetails getSkuDetails(String skuCode) {
        // The null check runs first, so a null SKU fails with the parameter-check exception rather
        // than UnsupportedOperationException.
        Intrinsics.checkNotNullParameter(skuCode, "sku");
        throw new UnsupportedOperationException("This view model does not support sku details");
    }

    @Override
    public void purchase(Activity activity, String skuCode) {
        Intrinsics.checkNotNullParameter(skuCode, "sku");
        throw new UnsupportedOperationException("This view model does not support purchase");
    }

    @Override
    public void consume(Activity activity, String skuCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(skuCode, "skuCode");
        throw new UnsupportedOperationException("This view model does not support sku consumption");
    }
}
