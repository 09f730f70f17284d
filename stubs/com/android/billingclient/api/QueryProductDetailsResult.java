package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's product query answer. */
public class QueryProductDetailsResult {
    private final List<ProductDetails> list;

    QueryProductDetailsResult(List<ProductDetails> list) { this.list = list; }

    public List<ProductDetails> getProductDetailsList() { return list; }
}
