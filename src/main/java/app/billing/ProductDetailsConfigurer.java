package app.billing;

import ea.l_2;

import app.collections.i_2;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;

import o4.zf;

/**
 * 为构建器设置 SKU 及对应的购买令牌
 */
public final class ProductDetailsConfigurer extends i_2 implements l_2 {

    public final BillingClientLifecycle lifecycle;
    public final String sku;

    @Override
    public Object g(Object obj) {
        n2.d_2.a_2 builder = (n2.d_2.a_2) obj;
        zf.e(builder, "builder");
        String sku = this.sku;
        // A null sku leaves the builder untouched; otherwise the sku and the purchase token found
        // for it are set together.
        if (sku != null) {
            String findPurchaseToken = this.lifecycle.findPurchaseToken(sku);
            builder.a = this.sku;
            builder.b = findPurchaseToken;
        }
        return u9.l_2.a;
    }

    public ProductDetailsConfigurer(BillingClientLifecycle lifecycle, String sku) {
        super(1);
        this.lifecycle = lifecycle;
        this.sku = sku;
    }
}
