/*
 * Stand-in for Play services' Auth entry point (com.google.android.gms:play-services-auth): the
 * Google sign-in API that a GoogleApiClient is built with, and the calls made through it. Both are
 * served by the local sign-in stand-in (signin/internal/LocalSignIn).
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.LocalSignIn;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new LocalSignIn();

    private Auth() {
    }
}
