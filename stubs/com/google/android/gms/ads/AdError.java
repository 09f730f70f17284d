package com.google.android.gms.ads;

/** Stand-in for the ad network's error. */
public class AdError { }
