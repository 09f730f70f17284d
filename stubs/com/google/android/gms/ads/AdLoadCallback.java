package com.google.android.gms.ads;

/** Stand-in for the ad network's load callback: an ad unit id fills, an empty one fails. */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) { }
    public void onAdFailedToLoad(LoadAdError error) { }

    /** Answers the load on the main looper. */
    public static <T> void answer(String adUnitId, T ad, AdLoadCallback<T> callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadAdError());
            else callback.onAdLoaded(ad);
        });
    }
}
