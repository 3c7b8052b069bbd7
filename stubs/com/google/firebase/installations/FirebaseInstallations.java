/*
 * Stand-in for Firebase Installations' FirebaseInstallations
 * (com.google.firebase:firebase-installations), which registers the app installation with a
 * Firebase project over the network. Offline, it makes the installation's auth token itself: a
 * random token, valid for a week, kept until it expires or a refresh is forced. One instance per
 * FirebaseApp, so each app start begins with a new token.
 */
package com.google.firebase.installations;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public final class FirebaseInstallations {

    private static final long TOKEN_LIFETIME_SECONDS = 7 * 24 * 3600;

    private final SecureRandom random = new SecureRandom();
    private InstallationTokenResult current;

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance(FirebaseApp app) {
        return app.getComponent(FirebaseInstallations.class, a -> new FirebaseInstallations());
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (forceRefresh || current == null || now >= current.getTokenExpirationTimestamp()) {
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            String token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            current = new InstallationTokenResult(token, now, now + TOKEN_LIFETIME_SECONDS);
        }
        // The Task is already complete when returned, unlike the real client, which may complete
        // it later after a network call.
        return Tasks.forResult(current);
    }
}
