package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' sign-in client: the player is signed out until signIn(), which the player
 * accepts; signed in, each server-side access request gets a fresh one-time code.
 */
public class GamesSignInClient {
    private static volatile boolean signedIn;

    public Task<AuthenticationResult> isAuthenticated() { return Tasks.forResult(new AuthenticationResult(signedIn)); }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!signedIn) return Tasks.forException(new IllegalStateException("not signed in"));
        if (serverClientId == null || serverClientId.isEmpty()) return Tasks.forException(new IllegalArgumentException("no server client id"));
        return Tasks.forResult("4/" + java.util.UUID.randomUUID().toString().replace("-", ""));
    }
}
