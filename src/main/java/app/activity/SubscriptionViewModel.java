/*
 * Keeps the subscription screen's state as LiveData built from three streams of the billing
 * backend. Billing results are forwarded as error events. Verified purchases and the sku details
 * map each publish a new SubscriptionData that replaces only their own half and carries the other
 * half over, falling back to an empty list. Sku details become SubscriptionDetails by matching
 * their period and trial codes against the Period and Trial enums. All three observers use
 * observeForever, so they run without a lifecycle owner.
 */
package app.activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import billing.Period;
import billing.ProductDetails;
import billing.Purchase;
import billing.Subscription;
import billing.SubscriptionDetails;
import billing.SubscriptionsBackend;
import billing.Trial;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import livedata.Event;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;

import numbers.Decimals;

public class SubscriptionViewModel<P extends Purchase, S extends ProductDetails>
    extends ViewModel {

  public SubscriptionViewModel(
          SubscriptionsBackend<P, S> subscriptionsBackend,
          List<Subscription> subscriptionsList) {
    super();
    subscriptionData = new MutableLiveData<>();
    loading = new MutableLiveData<>(Boolean.FALSE);
    errors = new Event<>();
    // Throws ClassCastException for any backend that is not a BillingClientLifecycle.
    BillingClientLifecycle billingClientLifecycle = (BillingClientLifecycle) subscriptionsBackend;

    billingClientLifecycle.billingResultLiveData.observeForever(new Observer() {
      @Override
      public void onChanged(Object it) {
        errors.setValue((SubscriptionsBackend.ErrorInfo) it);
      }
    });

    billingClientLifecycle.verifiedPurchases.observeForever(new Observer() {
      @Override
      public void onChanged(Object it) {
        List purchases = (List) it;
        SubscriptionData<P> current = subscriptionData.getValue();
        // Keeps the previous product list, or an empty list before sku details have arrived.
        List availableSubscriptions = current != null ? current.availableSubscriptions : null;
        subscriptionData.setValue(new SubscriptionData<P>(
            purchases, availableSubscriptions == null ? EmptyList.INSTANCE : availableSubscriptions));
      }
    });

    billingClientLifecycle.skuDetailsMap.observeForever(new Observer() {
      @Override
      public void onChanged(Object it) {
        Map map = (Map) it;
        SubscriptionData<P> current = subscriptionData.getValue();
        List purchases = current != null ? current.purchases : null;
        // Before any purchases arrive the list is empty, never null.
        if (purchases == null) {
          purchases = EmptyList.INSTANCE;
        }
        List availableSubscriptions;

        if (map != null) {
          // Presized to the map, with one SubscriptionDetails per sku in the map's iteration
          // order.
          ArrayList details = new ArrayList<>(map.size());
          availableSubscriptions = details;
          for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String sku = (String) entry.getKey();
            ProductDetails productDetails = (ProductDetails) entry.getValue();
            String currency = productDetails.getCurrency();
            BigDecimal price = Decimals.toBigDecimal(productDetails.getPrice());
            String periodCode = productDetails.getPeriod();

            Period period = null;
            for (Period candidate : Period.values()) {
              if (Intrinsics.areEqual(candidate.code, periodCode)) {
                period = candidate;
                break;
              }
            }
            // An unmatched period code aborts the whole update with an exception, so no partial
            // list is published.
            if (period == null) {
              throw new UnsupportedOperationException("Unable to convert `" + periodCode + "` into period");
            }

            String trialCode = productDetails.getTrial();
            // Unlike the period, an unmatched trial code is allowed and leaves trial null, which
            // the activity treats as no trial.
            Trial trial = null;
            for (Trial candidate : Trial.values()) {
              if (Intrinsics.areEqual(candidate.code, trialCode)) {
                trial = candidate;
                break;
              }
            }

            // The matching subscription is looked up but not used
            Subscription subscription = null;
            for (Subscription candidate : subscriptionsList) {
              if (Intrinsics.areEqual(null, sku)) {
                subscription = candidate;
                break;
              }
            }

            String title = productDetails.getTitle();
            // preSelect is always false here, so only an active purchase can preselect an option
            // in the activity.
            details.add(new SubscriptionDetails(
                period, price, currency, sku, trial, false, title));
          }
        } else {
          // A null map clears the products, and the activity then skips rebuilding its options.
          availableSubscriptions = EmptyList.INSTANCE;
        }

        subscriptionData.setValue(new SubscriptionData<P>(
            purchases, availableSubscriptions));
      }
    });

  }

  /**
   * Immutable pair of lists with value equality. Each update replaces the whole object instead of
   * mutating it.
   */
  public static final class SubscriptionData<P> {
    public final List<P> purchases;
    public final List<SubscriptionDetails> availableSubscriptions;

    public SubscriptionData(List<? extends P> purchases, List<SubscriptionDetails> availableSubscriptions) {
      // The list is stored as given, without copying.
      this.purchases = (List<P>) purchases;
      this.availableSubscriptions = availableSubscriptions;
    }

    @Override
    public boolean equals(Object o) {
      if (this != o) {
        if (o instanceof SubscriptionViewModel.SubscriptionData) {
          SubscriptionViewModel.SubscriptionData other = (SubscriptionViewModel.SubscriptionData) o;
          if (Intrinsics.areEqual(this.purchases, other.purchases) && Intrinsics.areEqual(this.availableSubscriptions, other.availableSubscriptions)) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }

    @Override
    public int hashCode() {
      List list = this.purchases;
      // The hash is 31 times the purchases hash plus the products hash, using 0 for a null list.
      int result = (list != null ? list.hashCode() : 0) * 31;
      list = this.availableSubscriptions;
      return result + (list != null ? list.hashCode() : 0);
    }

    @Override
    public String toString() {
      return "SubscriptionData(purchases=" + this.purchases + ", availableSubscriptions=" + this.availableSubscriptions + ")";
    }
  }

  public final MutableLiveData<SubscriptionData<P>> subscriptionData;
  public final MutableLiveData<Boolean> loading;
  /**
   * One-shot error values from billing results; the activity observes them to show a Snackbar.
   */
  public final Event<SubscriptionsBackend.ErrorInfo> errors;

}
