/*
 * Pairs a list of SKUs with a product type string for a product-details query; the in-app subclass
 * fixes the type to "inapp".
 */
package app.billing;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Query for product details.
 */
public abstract class ProductQuery {
    public final List<String> skus;
    public final String productType;

    public ProductQuery(List<String> skus, String productType, DefaultConstructorMarker marker) {
        this.skus = skus;
        this.productType = productType;
    }

    /** Query for in-app products. */
    public final static class InAppProductQuery extends ProductQuery {
        public InAppProductQuery(String... skus) {
            // Arrays.asList returns a fixed-size list backed by the varargs array.
            super(Arrays.asList(skus), "inapp", null);
        }
    }
}
