package com.android.billingclient.api;

/** Stand-in for Play Billing's owned-purchase query (builder and result in one). */
public class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }
    public QueryPurchasesParams setProductType(String productType) { this.productType = productType; return this; }
    public QueryPurchasesParams build() { return this; }
}
