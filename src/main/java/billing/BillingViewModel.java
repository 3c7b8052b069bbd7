/*
 * Billing view model backed by a BillingManager that must also be a BillingClientLifecycle. The
 * constructor subscribes three observers to the manager's verified purchases, billing results and
 * SKU details LiveData. purchase and consume forward to that manager, and getSkuDetails reads the
 * cached details map. onCleared unregisters the purchases observer and then points the observer
 * fields at shared no-op instances.
 */
package billing;

import android.app.Activity;
import android.app.Application;

import callbacks.BillingResultObserver;
import app.callbacks.BillingObserver;

import purchases.BillingManager;
import purchases.ProductDetails;
import purchases.PurchaseRecord;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.Observer;

import timber.log.Timber;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;

import app.settings.PreferencesObserver;

public final class BillingViewModel extends BaseBillingViewModel {
    public final BillingManager<? extends PurchaseRecord, ? extends ProductDetails> billingClient;
    public Observer<? super List<PurchaseRecord>> purchasesObserver;
    public Observer<? super BillingManager.BillingError> errorObserver;
    /**
     * Starts empty, so getSkuDetails returns null for every SKU until this field is replaced.
     */
    public Map<String, ? extends ProductDetails> skuDetailsMap;
    public Observer<? super Map<String, ProductDetails>> skuDetailsObserver;

    public BillingViewModel(BillingManager<? extends PurchaseRecord, ? extends ProductDetails> billingClient, Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(billingClient, "billingClient");
        this.billingClient = billingClient;
        this.purchasesObserver = new PreferencesObserver(this);
        this.errorObserver = new BillingResultObserver(this);
        this.skuDetailsMap = Collections.emptyMap();
        this.skuDetailsObserver = new BillingObserver(this);
        // The cast makes BillingClientLifecycle a precondition for the manager; any other
        // implementation fails construction with ClassCastException.
        BillingClientLifecycle billingClientLifecycle = (BillingClientLifecycle) billingClient;
        // observeForever ignores lifecycle, so these subscriptions last until removeObserver is
        // called with the same observer instances.
        billingClientLifecycle.verifiedPurchases.observeForever(this.purchasesObserver);
        billingClientLifecycle.billingResultLiveData.observeForever(this.errorObserver);
        billingClientLifecycle.skuDetailsMap.observeForever(this.skuDetailsObserver);
    }

    @Override
    public void onCleared() {
        ((BillingClientLifecycle) this.billingClient).verifiedPurchases.removeObserver(this.purchasesObserver);
        // The reassignments come after the removal so that removeObserver still receives the
        // instance that was registered.
        this.purchasesObserver = NoOpListConsumer.INSTANCE;
        this.errorObserver = NoOpErrorConsumer.INSTANCE;
        this.skuDetailsObserver = NoOpMapConsumer.INSTANCE;
    }

    @Override
    public void purchase(Activity activity, String sku) {
        // Only the SKU is null-checked; the activity is passed on as given, with null as the third
        // argument to the flow.
        Intrinsics.checkNotNullParameter(sku, "sku");
        ((BillingClientLifecycle) this.billingClient).launchBillingFlow(activity, sku, null);
    }

    @Override
    public void consume(Activity activity, String sku) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(sku, "skuCode");
        // Logs the SKU at debug level before asking the manager to consume the matching purchase.
        Timber.d("Consuming %s", sku);
        ((BillingClientLifecycle) this.billingClient).consumePurchase(activity, sku);
    }

    @Override
    public ProductDetails getSkuDetails(String sku) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        return this.skuDetailsMap.get(sku);
    }
}
