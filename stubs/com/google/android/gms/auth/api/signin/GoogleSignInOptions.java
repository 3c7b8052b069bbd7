/*
 * Stand-in for Play services' GoogleSignInOptions (com.google.android.gms:play-services-base): what
 * a Google sign-in asks for. The local sign-in issues an ID token only when one is asked for, with
 * the server client id as its audience.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;

public final class GoogleSignInOptions implements Api.ApiOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean idTokenRequested;
    private final String serverClientId;

    private GoogleSignInOptions(boolean idTokenRequested, String serverClientId) {
        this.idTokenRequested = idTokenRequested;
        this.serverClientId = serverClientId;
    }

    public boolean isIdTokenRequested() {
        return idTokenRequested;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {

        private boolean idTokenRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            idTokenRequested = options.idTokenRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenRequested = true;
            this.serverClientId = serverClientId;
            return this;
        }

        /** The local account's e-mail address is always shared, so this asks for nothing more. */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenRequested, serverClientId);
        }
    }
}
