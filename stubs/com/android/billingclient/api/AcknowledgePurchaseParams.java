package com.android.billingclient.api;

/** Stand-in for Play Billing's acknowledgement (builder and result in one). */
public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(); }
    public AcknowledgePurchaseParams setPurchaseToken(String token) { purchaseToken = token; return this; }
    public AcknowledgePurchaseParams build() { return this; }
    public String getPurchaseToken() { return purchaseToken; }
}
