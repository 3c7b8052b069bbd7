/*
 * Applied to each product view, invoke looks up the view's sku in the products map, shows a
 * formatted price or a placeholder, and sets the enabled and owned state. Purchasable products get
 * a BuySkuClickListener and owned products get an OwnedSkuClickAction, and both receive this
 * binder.
 */
package net.garvotec.android.commons.licensing.upgradeactivity;

import functions.OneArgFunction;

import lambdas.LambdaBase;

import lang.NoValue;

import numbers.Amounts;

import products.ProductDetails;

import text.PriceFormatter;

import java.util.Map;
import java.util.Set;

import net.garvotec.android.commons.licensing.upgradeactivity.view.InAppProductView;

// Fills a product view with its price and owned state and wires the matching click handler.
public final class InAppProductBinder
  extends LambdaBase
  implements OneArgFunction {
  public final ActivityLifecycle lifecycle;
  /**
   * The map is keyed by sku, with ProductDetails values.
   */
  public final Map products;
  public final Set ownedSkus;
  public final boolean locked;

  @Override
  public Object invoke(Object inAppProductViewObj) {
    InAppProductView inAppProductView = (InAppProductView) inAppProductViewObj;
    String sku = inAppProductView.getSku();
    ProductDetails productDetails = (ProductDetails) products.get(sku);
    // "..." stands in while no details exist for the sku.
    inAppProductView.setPrice(productDetails != null
      ? PriceFormatter.format(Amounts.convert(productDetails.getPriceAmount()), productDetails.getCurrencyCode()) : "...");
    boolean owned = ownedSkus.contains(sku);
    // Enabling requires loaded details, not owned and not locked. Because of this, the two
    // listener branches below never both run.
    inAppProductView.setEnabled(productDetails != null && !owned && !locked);
    if (inAppProductView.isEnabled()) {
      inAppProductView.setOnClickListener(new BuySkuClickListener(this, sku));
    }

    inAppProductView.setOwned(owned);
    // A product that is owned, or locked without details, gets no buy listener from this call.
    if (owned) {
      inAppProductView.setOnClickListener(new OwnedSkuClickAction(this, sku));
    }

    // NoValue.INSTANCE is returned because the function interface needs an Object result.
    return NoValue.INSTANCE;
  }

  public InAppProductBinder(ActivityLifecycle lifecycle, Map products, Set ownedSkus, boolean locked) {
    // The 1 passed up is the function's arity, matching the single view argument.
    super(1);
    this.lifecycle = lifecycle;
    this.products = products;
    this.ownedSkus = ownedSkus;
    this.locked = locked;
  }
}
