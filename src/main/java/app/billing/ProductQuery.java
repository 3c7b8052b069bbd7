package app.billing;

import java.util.List;

import v9.g_2;

/**
 * 产品信息查询
 */
public abstract class ProductQuery {
    public final List<String> skus;
    public final String productType;

    /**
     * marker is not stored; only skus and productType are kept.
     */
    public ProductQuery(List<String> skus, String productType, fa.e_2 marker) {
        this.skus = skus;
        this.productType = productType;
    }

    /** 应用内产品查询 */
    public final static class InAppProductQuery extends ProductQuery {
        public InAppProductQuery(String... skus) {
            // The product type is always "inapp", and the given SKUs become the list.
            super(g_2.u(skus), "inapp", null);
        }
    }
}
