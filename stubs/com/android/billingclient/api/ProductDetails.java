package com.android.billingclient.api;

/** Stand-in for Play Billing's in-app product. */
public class ProductDetails {
    private final String productId, title;
    private final OneTimePurchaseOfferDetails offer;

    /**
     * This stub takes its fields straight from the caller, whereas Play Billing fills
     * ProductDetails from the Play Store's answer to a product query.
     */
    ProductDetails(String productId, String title, OneTimePurchaseOfferDetails offer) {
        this.productId = productId; this.title = title; this.offer = offer;
    }

    public String getProductId() { return productId; }
    public String getTitle() { return title; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice, currencyCode;
        private final long micros;

        OneTimePurchaseOfferDetails(String formattedPrice, long micros, String currencyCode) {
            this.formattedPrice = formattedPrice; this.micros = micros; this.currencyCode = currencyCode;
        }

        public String getFormattedPrice() { return formattedPrice; }
        public long getPriceAmountMicros() { return micros; }
        public String getPriceCurrencyCode() { return currencyCode; }
    }
}
