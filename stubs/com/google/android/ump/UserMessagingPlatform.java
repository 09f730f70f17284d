package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the consent SDK's entry point: no consent form is ever required here. */
public final class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError error); }

    private UserMessagingPlatform() { }

    public static ConsentInformation getConsentInformation(Context context) { return new ConsentInformation(); }

    /** No form is required: reports the form dismissed, with no error, on the main looper. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
