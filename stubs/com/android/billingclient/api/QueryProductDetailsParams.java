package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's product query (builders and results in one). */
public class QueryProductDetailsParams {
    List<Product> products;

    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }
    public QueryProductDetailsParams setProductList(List<Product> products) { this.products = products; return this; }
    /**
     * No check is made here; Play Billing's build rejects an empty or null product list.
     */
    public QueryProductDetailsParams build() { return this; }

    public static class Product {
        String productId, productType;

        public static Product newBuilder() { return new Product(); }
        public Product setProductId(String id) { productId = id; return this; }
        public Product setProductType(String type) { productType = type; return this; }
        public Product build() { return this; }
    }
}
