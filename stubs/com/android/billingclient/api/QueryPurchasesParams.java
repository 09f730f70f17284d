package com.android.billingclient.api;

/** Stand-in for Play Billing's owned-purchase query (builder and result in one); nothing is owned, so none of it is read. */
public class QueryPurchasesParams {
    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }
    public QueryPurchasesParams setProductType(String productType) { return this; }
    public QueryPurchasesParams build() { return this; }
}
