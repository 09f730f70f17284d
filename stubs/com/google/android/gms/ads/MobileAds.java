package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for the ad network SDK's entry point: no network; it initializes at once. */
public final class MobileAds {
    private MobileAds() { }

    public static void setRequestConfiguration(RequestConfiguration rc) { }

    /** Reports completion on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(
            () -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
