package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Stand-in for the ad network's rewarded ad: shown, it is watched to the end and rewards. */
public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        AdLoadCallback.answer(adUnitId, new RewardedAd(), loadCallback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    /**
     * The reward is always given first and dismissal follows in the same task; the ad network
     * rewards only after viewing and dismisses only when the user closes it.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            listener.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
