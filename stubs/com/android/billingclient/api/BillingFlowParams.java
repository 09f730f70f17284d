package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's purchase flow request (builders and results in one); the unpaid flow reads none of it. */
public class BillingFlowParams {
    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }
    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> products) { return this; }
    public BillingFlowParams build() { return this; }

    public static class ProductDetailsParams {
        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }
        public ProductDetailsParams setProductDetails(ProductDetails details) { return this; }
        public ProductDetailsParams build() { return this; }
    }
}
