/*
 * Plain stand-in for Play Billing's QueryProductDetailsParams (not the real library): built as the
 * project builds it; the stand-in store lists no products, so nothing reads it.
 */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    private QueryProductDetailsParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        public Builder setProductList(List<Product> productList) { return this; }

        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(); }
    }

    public static final class Product {
        private Product() {}

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            public Builder setProductId(String productId) { return this; }

            public Builder setProductType(String productType) { return this; }

            public Product build() { return new Product(); }
        }
    }
}
