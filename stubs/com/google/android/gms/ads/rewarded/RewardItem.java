package com.google.android.gms.ads.rewarded;

/** Stand-in for the ad network's reward. */
public class RewardItem { }
