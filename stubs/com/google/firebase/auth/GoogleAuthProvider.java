/*
 * Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth): makes a
 * credential of a Google sign-in's ID token.
 */
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /** The access token is not used by the stand-in: the ID token names the account. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
