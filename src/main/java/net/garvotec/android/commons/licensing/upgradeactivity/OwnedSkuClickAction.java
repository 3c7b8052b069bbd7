/*
 * Holds the binder and sku for a click on an owned product; it declares nothing beyond its
 * constructor.
 */
package net.garvotec.android.commons.licensing.upgradeactivity;

import app.common.DebouncedClickListener;

public final class OwnedSkuClickAction extends DebouncedClickListener {
  public final InAppProductBinder binder;
  public final String sku;

  public OwnedSkuClickAction(InAppProductBinder binder, String sku) {
    this.binder = binder;
    this.sku = sku;
  }
}
