/*
 * Handles a purchase click by first logging an analytics event with the product sku, then starting
 * the billing flow for that sku.
 */
package net.garvotec.android.commons.licensing.upgradeactivity;

import android.view.View;

import analytics.Analytics;

import lang.ValuePair;

import maps.Maps;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;

public final class BuySkuClickListener implements View.OnClickListener {

  public final String sku;
  public final InAppProductBinder binder;

  public BuySkuClickListener(InAppProductBinder binder, String sku) {
    this.binder = binder;
    this.sku = sku;
  }

  @Override
  public final void onClick(View v) {
    final String evSku = "param_sku";
    // The event goes to the Application obtained from the binder's activity, with the sku under
    // the key param_sku.
    Analytics.logEvent(
      binder.lifecycle.getActivity().getApplication(),
      "event_buy_pro_sku_clicked",
      Maps.mapOf(new ValuePair<>(evSku, sku))
    );
    UpgradeActivity activity = binder.lifecycle.getActivity();
    ((BillingClientLifecycle) activity.viewModel.billingLifecycle).launchBillingFlow(activity, sku, null);
  }
}
