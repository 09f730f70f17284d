package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Stand-in for the ad network's interstitial ad: shown, it is closed at once. */
public class InterstitialAd {
    private FullScreenContentCallback callback;

    /**
     * The context and request are ignored here, whereas the ad network's load fetches an ad with
     * them.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        AdLoadCallback.answer(adUnitId, new InterstitialAd(), loadCallback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    /**
     * The activity is unused and nothing appears; the ad network's show presents the ad over it.
     */
    public void show(Activity activity) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
