/*
 * Merges two billing streams, verified purchases and the product-details map, into one UI state,
 * and turns billing errors into an error state. The constructor registers three forever-observers
 * on the billing client, and each observer writes into this view model. The purchase and details
 * observers cache their value and call publishLoaded, which emits InfoLoaded only when both caches
 * are non-null. onCleared removes the same observers, and the state starts as Loading.
 */
package upgrade;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.common.AppLogger;

import purchases.BillingManager;
import purchases.PurchaseRecord;
import purchases.ProductDetails;

import livedata.SingleLiveEvent;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;
import net.garvotec.android.commons.licensing.upgradeactivity.exceptions.BillingErrorException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class UpgradeViewModel<P extends PurchaseRecord, S extends ProductDetails> extends AndroidViewModel {

    public final SingleLiveEvent<String> messageEvent;
    public final MutableLiveData<UiState> state;
    /**
     * Wherever the billing manager's LiveData fields are needed, it is cast to
     * BillingClientLifecycle, so construction fails with ClassCastException if it is another type.
     */
    public final BillingManager<P, S> billingLifecycle;
    public SkuDetailsObserver<P, S> skuDetailsObserver;
    public OwnedSkusObserver<P, S> ownedSkusObserver;
    public ErrorObserver<P, S> errorObserver;
    /**
     * This cache and the one below are null until their observer first fires, and publishLoaded
     * waits for both.
     */
    public List<? extends P> purchases;
    public Map<String, ? extends S> skuDetails;

    public UpgradeViewModel(Application application, BillingManager<P, S> billingLifecycle) {
        super(application);
        this.billingLifecycle = billingLifecycle;
        // state must be set before any observer is registered. LiveData delivers an existing value
        // to a new observer at once, so publishLoaded can run during construction.
        this.state = new MutableLiveData<>(Loading.INSTANCE);
        this.messageEvent = new SingleLiveEvent<>();

        // observeForever has no lifecycle owner, so the registrations last until onCleared removes
        // them. The observers are kept in fields for that removal.
        SkuDetailsObserver<P, S> skuDetailsObserver = new SkuDetailsObserver<P, S>(this);
        BillingClientLifecycle lifecycle = (BillingClientLifecycle) billingLifecycle;
        lifecycle.skuDetailsMap.observeForever(skuDetailsObserver);
        this.skuDetailsObserver = skuDetailsObserver;

        OwnedSkusObserver<P, S> ownedSkusObserver = new OwnedSkusObserver<P, S>(this);
        lifecycle.verifiedPurchases.observeForever(ownedSkusObserver);
        this.ownedSkusObserver = ownedSkusObserver;

        ErrorObserver<P, S> errorObserver = new ErrorObserver<P, S>(this);
        lifecycle.billingResultLiveData.observeForever(errorObserver);
        this.errorObserver = errorObserver;
    }

    /**
     * Runs after either cache changes. If one cache is still null, it only logs and leaves the
     * state unchanged. Otherwise it maps each purchase to its product id and deduplicates them
     * into a set. For example, purchases for ids a, b, a give the owned set {a, b}, which is
     * published with the cached details map.
     */
    public static final void publishLoaded(UpgradeViewModel<?, ?> viewModel) {
        Iterable p = (Iterable) viewModel.purchases;
        Map sd = viewModel.skuDetails;
        if (p == null || sd == null) {
            AppLogger.warn("Not all data queried: %s, %s...", p, sd);
        } else {
            MutableLiveData state = viewModel.state;
            // The list is presized to the purchase count, with 10 as the fallback when the
            // iterable is not a Collection.
            Collection purchases = new ArrayList(CollectionsKt.collectionSizeOrDefault(p, 10));

            Iterator iterator = p.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                PurchaseRecord purchase = (PurchaseRecord) item;
                purchases.add(purchase.getProductId());
            }

            Set ownedSkus = CollectionsKt.toSet((List) purchases);
            // setValue must run on the main thread, where LiveData delivers observer callbacks.
            state.setValue(new InfoLoaded(ownedSkus, sd));
        }
    }

    @Override
    public void onCleared() {
        // Each observer is removed only if its field is still set, and the field is then nulled,
        // so a second call does nothing.
        BillingManager lifecycle = this.billingLifecycle;
        SkuDetailsObserver detailsObserver = this.skuDetailsObserver;
        BillingClientLifecycle client;
        if (detailsObserver != null) {
            client = (BillingClientLifecycle) lifecycle;
            client.skuDetailsMap.removeObserver(detailsObserver);
            this.skuDetailsObserver = null;
        }

        OwnedSkusObserver skusObserver = this.ownedSkusObserver;
        if (skusObserver != null) {
            client = (BillingClientLifecycle) lifecycle;
            client.verifiedPurchases.removeObserver(skusObserver);
            this.ownedSkusObserver = null;
        }

        ErrorObserver errorObserver = this.errorObserver;
        if (errorObserver != null) {
            client = (BillingClientLifecycle) lifecycle;
            client.billingResultLiveData.removeObserver(errorObserver);
            this.errorObserver = null;
        }

    }

    /**
     * Each billing error replaces the state with an ErrorState built from the error code, which
     * overrides any InfoLoaded. A later purchase or details update publishes InfoLoaded again.
     */
    public static final class ErrorObserver<P extends PurchaseRecord, S extends ProductDetails> implements Observer {

        public final UpgradeViewModel<P, S> viewModel;

        public ErrorObserver(UpgradeViewModel<P, S> viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        public void onChanged(Object value) {
            BillingManager.BillingError t = (BillingManager.BillingError) value;
            // A null value throws here instead of producing an error state.
            Intrinsics.checkNotNullParameter(t, "t");
            this.viewModel.state.setValue(new ErrorState(new BillingErrorException(t.code, null)));
        }
    }

    public static final class OwnedSkusObserver<P extends PurchaseRecord, S extends ProductDetails> implements Observer {

        public final UpgradeViewModel<P, S> viewModel;

        public OwnedSkusObserver(UpgradeViewModel<P, S> viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        public void onChanged(Object value) {
            List t = (List) value;
            // The cache is replaced even by null, which makes publishLoaded log instead of
            // publish.
            this.viewModel.purchases = t;
            UpgradeViewModel.publishLoaded(this.viewModel);
        }
    }

    public static final class SkuDetailsObserver<P extends PurchaseRecord, S extends ProductDetails> implements Observer {

        public final UpgradeViewModel<P, S> viewModel;

        public SkuDetailsObserver(UpgradeViewModel<P, S> viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        public void onChanged(Object value) {
            Map t = (Map) value;
            // As with purchases, a null map clears the cache and blocks publishing until a
            // non-null map arrives.
            this.viewModel.skuDetails = t;
            UpgradeViewModel.publishLoaded(this.viewModel);
        }
    }
}
