package com.google.android.gms.ads;

/** Stand-in for the ad network's error. */
public class AdError {
    final String message;

    public AdError(String message) { this.message = message; }
}
