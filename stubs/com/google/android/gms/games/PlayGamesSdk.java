package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for the Play Games SDK's start: marks it ready; there is no Play Games service here. */
public final class PlayGamesSdk {
    static volatile boolean initialized;

    private PlayGamesSdk() { }

    public static void initialize(Context context) { initialized = true; }
}
