package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for the Play Games SDK's entry point. */
public final class PlayGames {
    private PlayGames() { }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        if (!PlayGamesSdk.initialized) throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        return new GamesSignInClient();
    }
}
