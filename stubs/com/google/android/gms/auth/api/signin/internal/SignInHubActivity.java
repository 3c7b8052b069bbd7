/*
 * Stand-in for Play services' Google sign-in screen (SignInHubActivity, play-services-auth), the
 * activity that Auth.GoogleSignInApi.getSignInIntent starts. There is one local account and nothing
 * to choose: it signs that account into the app and returns it at once, in the result extras that
 * getSignInResultFromIntent reads.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        GoogleSignInAccount account = LocalSignIn.signIn(
                request.getBooleanExtra(LocalSignIn.EXTRA_ID_TOKEN_REQUESTED, false),
                request.getStringExtra(LocalSignIn.EXTRA_SERVER_CLIENT_ID));
        // Play services' screen returns RESULT_CANCELED with SIGN_IN_CANCELLED when the user backs
        // out. This one always returns RESULT_OK with the local account, so that status never
        // comes from it.
        setResult(RESULT_OK, new Intent()
                .putExtra(LocalSignIn.EXTRA_ACCOUNT, account)
                .putExtra(LocalSignIn.EXTRA_STATUS, Status.RESULT_SUCCESS));
        finish();
    }
}
