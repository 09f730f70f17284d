package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's purchase flow request (builders and results in one). */
public class BillingFlowParams {
    List<ProductDetailsParams> products;

    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }
    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> products) { this.products = products; return this; }
    public BillingFlowParams build() { return this; }

    public static class ProductDetailsParams {
        ProductDetails details;

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }
        public ProductDetailsParams setProductDetails(ProductDetails details) { this.details = details; return this; }
        public ProductDetailsParams build() { return this; }
    }
}
