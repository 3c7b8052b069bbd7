/*
 * Runs when an option in the subscription radio group is selected and updates the binding's
 * activeSubscriptions flag. It reads the latest purchases from the activity's view model rather
 * than from its constructor lists. It then compares their skus with the selected view's tag, which
 * SubscriptionActivity sets to the option's sku.
 */
package app.activity;

import android.view.View;

import billing.Purchase;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SubscriptionSelectedListener extends Lambda implements Function2 {

  public final List subscriptions;

  public final List purchases;
  public final SubscriptionActivity activity;

  @Override
  public Object invoke(Object view, Object position) {
    // Function2 bridge: unboxes the position and delegates to the typed overload.
    this.invoke((View) view, ((Number) position).intValue());
    return Unit.INSTANCE;
  }

  public final void invoke(View view, int position) {
    SubscriptionViewModel.SubscriptionData data = activity.viewModel.subscriptionData.getValue();
    Iterable currentPurchases = null;
    if (data != null) {
      currentPurchases = data.purchases;
    }
    // A missing data value counts as no purchases.
    if (currentPurchases == null) {
      currentPurchases = EmptyList.INSTANCE;
    }
    List activeSubscriptionsIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(currentPurchases, 10));

    for (Purchase purchase : (Iterable<Purchase>) currentPurchases) {
      activeSubscriptionsIds.add(purchase.getSku());
    }

    Object anyTag = view.getTag();
    // True when nothing is purchased or the selected sku is not among the purchases. It is false
    // only when an already purchased option is selected.
    activity.getBinding().setActiveSubscriptions((activeSubscriptionsIds.isEmpty()) || (!CollectionsKt.contains(activeSubscriptionsIds, anyTag)));
  }

  public SubscriptionSelectedListener(SubscriptionActivity activity, List subscriptions, List purchases) {
    super(2);
    this.activity = activity;
    this.subscriptions = subscriptions;
    this.purchases = purchases;
  }
}
