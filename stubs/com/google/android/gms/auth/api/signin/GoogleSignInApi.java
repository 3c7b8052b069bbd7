/*
 * Stand-in for Play services' GoogleSignInApi (com.google.android.gms:play-services-auth): the
 * Google sign-in calls made through a GoogleApiClient. Served by internal/LocalSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    /** The intent of the interactive sign-in; start it for a result. */
    Intent getSignInIntent(GoogleApiClient client);

    /** Reads the result of the interactive sign-in from the data it returned. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /** Signs in without asking the user, which works once the user has signed in before. */
    OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);

    PendingResult<Status> signOut(GoogleApiClient client);

    PendingResult<Status> revokeAccess(GoogleApiClient client);
}
