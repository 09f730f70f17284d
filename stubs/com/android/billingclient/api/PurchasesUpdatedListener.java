package com.android.billingclient.api;

/** Stand-in for Play Billing's callback. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, java.util.List<Purchase> purchases);
}
