package billing;

import android.app.Activity;
import android.app.Application;

import app.BillingProvider;

import builders.StringBuilders;

import app.common.AppLogger;

import core.NoValue;

import events.SingleEvent;

import iab.BillingService;
import iab.ProductDetails;
import iab.PurchaseInfo;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import lifecycle.ApplicationModel;
import lifecycle.LifecycleHolder;
import lifecycle.LifecycleListener;
import lifecycle.ModelStoreOwner;
import lifecycle.MutableValue;
import lifecycle.StoredModel;

import viewmodels.ViewModelLookup;

/**
 * Observable billing state shared by both implementations. getInstance chooses which
 * implementation a screen gets.
 */
public abstract class BaseBillingViewModel extends ApplicationModel {
    public final MutableValue<Boolean> loading = new MutableValue<>(Boolean.valueOf(false));
    public final SingleEvent<NoValue> events = new SingleEvent<>();
    public final MutableValue<List<PurchaseInfo>> purchases = new MutableValue<>();
    public final MutableValue<ErrorInfo> errors = new MutableValue<>();

    public BaseBillingViewModel(Application application) {
        super(application);
    }

    public abstract void consume(Activity activity, String skuCode);

    public abstract ProductDetails getSkuDetails(String skuCode);

    public abstract void purchase(Activity activity, String skuCode);

    /**
     * storeOwner is cast to Activity, so passing any other owner throws ClassCastException.
     */
    public static final BaseBillingViewModel getInstance(ModelStoreOwner storeOwner) {
        Activity activity = (Activity) storeOwner;
        Application app = activity.getApplication();
        StoredModel model;
        // Real billing is used only when the application implements BillingProvider. Otherwise the
        // no-billing model is returned.
        if (app instanceof BillingProvider) {
            BillingService billingClient = ((BillingProvider) app).getBillingService();
            // This attaches the billing client to the activity lifecycle. A missing interface on
            // either side is only logged, and the view model is still obtained.
            if (billingClient instanceof LifecycleListener) {
                if (activity instanceof LifecycleHolder) {
                    ((LifecycleHolder) activity).getLifecycle().addObserver((LifecycleListener) billingClient);
                } else {
                    AppLogger.wtf("Activity is not " + LifecycleHolder.class.getName());
                }
            } else {
                AppLogger.wtf("Billing client is not " + LifecycleListener.class.getName());
            }
            final class BillingViewModelFactory extends Lambda implements Function0 {
                BillingViewModelFactory() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    return new BillingViewModel(billingClient, app);
                }
            }
            // The real model is requested under BillingViewModel.class, while the fallback is
            // requested under BaseBillingViewModel.class. The factory builds the model from the
            // captured client and application.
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
        return (BaseBillingViewModel) model;
    }

    /**
     * Value type for billing errors. Equality and hashing use both the code and the message, and
     * the message may be null.
     */
    public static final class ErrorInfo {
        public final int errorCode;
        public final String errorMessage;

        public ErrorInfo(int errorCode2, String errorMessage2) {
            this.errorCode = errorCode2;
            this.errorMessage = errorMessage2;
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
            if (!Intrinsics.areEqual(this.errorMessage, errorInfo.errorMessage)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // For example, code 2 with a null message hashes to 2 * 31 + 0 = 62.
            int i = this.errorCode * 31;
            String str = this.errorMessage;
            return i + (str == null ? 0 : str.hashCode());
        }

        @Override
        public String toString() {
            // Renders as ErrorInfo(errorCode=2, errorMessage=null).
            StringBuilder builder = StringBuilders.create("ErrorInfo(errorCode=");
            builder.append(this.errorCode);
            builder.append(", errorMessage=");
            builder.append((Object) this.errorMessage);
            builder.append(')');
            return builder.toString();
        }
    }
}
