/*
 * Kotlin-style one-argument function that, given a BillingFlowParams builder, marks a SKU as the
 * one being replaced by looking up its purchase token through the billing lifecycle. A null SKU
 * leaves the builder untouched, and the function always returns Unit.
 */
package app.billing;

import com.android.billingclient.api.BillingFlowParams;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;

/**
 * Sets the SKU and its purchase token on the builder.
 */
public final class ProductDetailsConfigurer extends Lambda implements Function1 {

    public final BillingClientLifecycle lifecycle;
    public final String sku;

    @Override
    public Object invoke(Object obj) {
        BillingFlowParams.Builder builder = (BillingFlowParams.Builder) obj;
        Intrinsics.checkNotNullParameter(builder, "builder");
        String sku = this.sku;
        if (sku != null) {
            String findPurchaseToken = this.lifecycle.findPurchaseTokenForSku(sku);
            builder.setOldSku(this.sku, findPurchaseToken);
        }
        return Unit.INSTANCE;
    }

    public ProductDetailsConfigurer(BillingClientLifecycle lifecycle, String sku) {
        // Arity 1 tells the Kotlin Lambda base that this function takes one argument.
        super(1);
        this.lifecycle = lifecycle;
        this.sku = sku;
    }
}
