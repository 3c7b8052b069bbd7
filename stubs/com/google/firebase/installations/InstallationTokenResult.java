/*
 * Stand-in for Firebase Installations' InstallationTokenResult
 * (com.google.firebase:firebase-installations): an installation's auth token and its lifetime.
 */
package com.google.firebase.installations;

public final class InstallationTokenResult {

    private final String token;
    private final long tokenCreationTimestamp;
    private final long tokenExpirationTimestamp;

    InstallationTokenResult(String token, long tokenCreationTimestamp, long tokenExpirationTimestamp) {
        this.token = token;
        this.tokenCreationTimestamp = tokenCreationTimestamp;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    }

    public String getToken() {
        return token;
    }

    /** Seconds since the epoch. */
    public long getTokenCreationTimestamp() {
        return tokenCreationTimestamp;
    }

    /** Seconds since the epoch. */
    public long getTokenExpirationTimestamp() {
        return tokenExpirationTimestamp;
    }
}
