package com.google.android.ump;

import android.app.Activity;

/** Stand-in for the consent SDK's consent state: the update always succeeds and needs no consent. */
public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener { void onConsentInfoUpdateSuccess(); }
    public interface OnConsentInfoUpdateFailureListener { void onConsentInfoUpdateFailure(FormError error); }

    private volatile boolean updated;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    /**
     * The stub keeps this per instance, false until that instance's update task has run; the
     * consent SDK keeps it across instances and launches.
     */
    public boolean canRequestAds() { return updated; }
}
