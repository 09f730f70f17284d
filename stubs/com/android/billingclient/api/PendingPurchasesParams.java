package com.android.billingclient.api;

/** Stand-in for Play Billing's pending-purchase setting (builder and result in one). */
public class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() { return new PendingPurchasesParams(); }
    public PendingPurchasesParams enableOneTimeProducts() { return this; }
    public PendingPurchasesParams build() { return this; }
}
