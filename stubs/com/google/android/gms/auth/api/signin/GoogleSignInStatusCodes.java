/*
 * Stand-in for Play services' GoogleSignInStatusCodes (com.google.android.gms:play-services-auth):
 * the status codes of Google sign-in, beside the common ones.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {

    /** The user left the sign-in screen without signing in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
