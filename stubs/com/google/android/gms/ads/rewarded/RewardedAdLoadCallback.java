package com.google.android.gms.ads.rewarded;

/** Stand-in for the ad network's rewarded load callback. */
public abstract class RewardedAdLoadCallback extends com.google.android.gms.ads.AdLoadCallback<RewardedAd> { }
