/*
 * Shared LiveData surface and factory for billing screens. getInstance returns a BillingViewModel
 * when the application exposes a BillingManager, and a NoBillingViewModel otherwise; either one is
 * obtained through ViewModelLookup for the given store owner. Callers observe loading, events,
 * purchases and errors, and call purchase, consume and getSkuDetails. When the billing manager is
 * a LifecycleObserver, it is attached to the activity's lifecycle before the view model is
 * obtained.
 */
package billing;

import android.app.Activity;
import android.app.Application;

import provider.BillingManagerProvider;

import app.common.AppLogger;

import kotlin.Unit;

import livedata.SingleLiveEvent;

import purchases.BillingManager;
import purchases.ProductDetails;
import app.billing.PurchaseInfo;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.MutableLiveData;

import viewmodels.ViewModelLookup;

public abstract class BaseBillingViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    public final SingleLiveEvent<Unit> events = new SingleLiveEvent<>();
    /**
     * Has no initial value, so observers see nothing until a subclass sets or posts a list.
     */
    public final MutableLiveData<List<PurchaseInfo>> purchases = new MutableLiveData<>();
    public final MutableLiveData<ErrorInfo> errors = new MutableLiveData<>();

    public BaseBillingViewModel(Application application) {
        super(application);
    }

    /**
     * BillingViewModel forwards these calls to the billing manager, while NoBillingViewModel
     * throws UnsupportedOperationException from each one.
     */
    public abstract void consume(Activity activity, String skuCode);

    public abstract ProductDetails getSkuDetails(String skuCode);

    public abstract void purchase(Activity activity, String skuCode);

    public static final BaseBillingViewModel getInstance(ViewModelStoreOwner storeOwner) {
        // The store owner must be an Activity; any other ViewModelStoreOwner fails here with
        // ClassCastException.
        Activity activity = (Activity) storeOwner;
        Application app = activity.getApplication();
        BaseBillingViewModel model;
        if (app instanceof BillingManagerProvider) {
            BillingManager billingClient = ((BillingManagerProvider) app).getBillingManager();
            // The manager is attached only when both casts hold. Each failing case is reported
            // through AppLogger.wtf, and obtaining the view model continues anyway.
            if (billingClient instanceof LifecycleObserver) {
                if (activity instanceof LifecycleOwner) {
                    ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleObserver) billingClient);
                } else {
                    AppLogger.wtf("Activity is not " + LifecycleOwner.class.getName());
                }
            } else {
                AppLogger.wtf("Billing client is not " + LifecycleObserver.class.getName());
            }
            // Zero-argument function that builds the billing view model from the captured manager
            // and application; ViewModelLookup receives it as the creation callback.
            final class BillingViewModelFactory extends Lambda implements Function0 {
                BillingViewModelFactory() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    return new BillingViewModel(billingClient, app);
                }
            }
            // This branch looks up BillingViewModel.class, whereas the branch without a manager
            // looks up BaseBillingViewModel.class, so the two cases are requested under different
            // classes.
            model = ViewModelLookup.obtain(storeOwner, BillingViewModel.class, new BillingViewModelFactory());
        } else {
            final class NoBillingViewModelFactory extends Lambda implements Function0 {
                NoBillingViewModelFactory() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    return new NoBillingViewModel(app);
                }
            }
            model = ViewModelLookup.obtain(storeOwner, BaseBillingViewModel.class, new NoBillingViewModelFactory());
        }
        return model;
    }

    /**
     * Immutable pair of an error code and an optional message, with value equality.
     */
    public static final class ErrorInfo {
        public final int errorCode;
        public final String errorMessage;

        public ErrorInfo(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ErrorInfo)) {
                return false;
            }
            ErrorInfo errorInfo = (ErrorInfo) other;
            if (this.errorCode != errorInfo.errorCode) {
                return false;
            }
            // Intrinsics.areEqual compares null-safely, so two instances with code 5 and null
            // messages are equal.
            if (!Intrinsics.areEqual(this.errorMessage, errorInfo.errorMessage)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines both fields like a data class: code 2 with a null message hashes to 62,
            // consistent with equals.
            return this.errorCode * 31 + (this.errorMessage == null ? 0 : this.errorMessage.hashCode());
        }

        @Override
        public String toString() {
            // Produces text such as ErrorInfo(errorCode=3, errorMessage=null); a null message
            // prints as the word null.
            StringBuilder builder = new StringBuilder("ErrorInfo(errorCode=");
            builder.append(this.errorCode);
            builder.append(", errorMessage=");
            builder.append(this.errorMessage);
            builder.append(')');
            return builder.toString();
        }
    }
}
