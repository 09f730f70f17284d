package com.google.android.gms.ads.interstitial;

/** Stand-in for the ad network's interstitial load callback. */
public abstract class InterstitialAdLoadCallback extends com.google.android.gms.ads.AdLoadCallback<InterstitialAd> { }
