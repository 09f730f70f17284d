package com.android.billingclient.api;

/** Stand-in for Play Billing's callback. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
}
