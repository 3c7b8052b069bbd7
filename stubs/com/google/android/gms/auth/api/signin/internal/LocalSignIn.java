/*
 * Stand-in for the Google sign-in service behind Auth.GoogleSignInApi (Play services auth and the
 * Google account on the device). It signs ONE local account in, offline:
 * - the interactive sign-in (getSignInIntent, SignInHubActivity) signs the local account into this
 *   app and returns it, with an ID token if the options asked for one;
 * - silentSignIn succeeds, at once, only after an interactive sign-in in this app start that no
 *   signOut/revokeAccess has undone; else its result comes later with SIGN_IN_REQUIRED;
 * - signOut and revokeAccess sign the account out of this app.
 * The state lives in the FirebaseApp stand-in, so each app start (each Robolectric test) begins
 * signed out. ID tokens are unsigned JWTs ("alg":"none") that carry the account's id, e-mail and
 * name, valid for one hour; FirebaseAuth's stand-in reads them with readIdToken.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class LocalSignIn implements GoogleSignInApi {

    /** The local account: its Google account id, e-mail address and display name. */
    public static final String ACCOUNT_ID = "100000000000000000001";
    public static final String ACCOUNT_EMAIL = "local.user@example.com";
    public static final String ACCOUNT_DISPLAY_NAME = "Local User";

    /** Issuer named in the ID tokens of this stand-in. */
    public static final String TOKEN_ISSUER = "local-google-sign-in";
    static final long TOKEN_LIFETIME_SECONDS = 3600;

    /** Names of the result extras, as Play services' sign-in screen returns them. */
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_STATUS = "googleSignInStatus";
    static final String EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    /** Whether the local account is signed into this app, for this app start. */
    private static final class State {
        boolean signedIn;
    }

    private static State state() {
        return FirebaseApp.getInstance().getComponent(State.class, app -> new State());
    }

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = options(client);
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra(EXTRA_ID_TOKEN_REQUESTED, options.isIdTokenRequested())
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
    }

    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) {
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
        Status status = data.getParcelableExtra(EXTRA_STATUS);
        return new GoogleSignInResult(null, status != null ? status : Status.RESULT_INTERNAL_ERROR);
    }

    @Override
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        final OptionalPendingResult<GoogleSignInResult> pending = new OptionalPendingResult<>();
        if (state().signedIn) {
            GoogleSignInOptions options = options(client);
            pending.setResult(new GoogleSignInResult(
                    account(options.isIdTokenRequested(), options.getServerClientId()), Status.RESULT_SUCCESS));
        } else {
            new Handler(Looper.getMainLooper()).post(() -> pending.setResult(
                    new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED))));
        }
        return pending;
    }

    @Override
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return signOutNow();
    }

    @Override
    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return signOutNow();
    }

    /** The interactive sign-in: signs the local account into this app and returns it. */
    static GoogleSignInAccount signIn(boolean idTokenRequested, String serverClientId) {
        state().signedIn = true;
        return account(idTokenRequested, serverClientId);
    }

    /**
     * The claims of an ID token issued by this stand-in (sub, email, name, aud, iat, exp), or null
     * if the token is not one of them or has expired.
     */
    public static JSONObject readIdToken(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8));
            if (!TOKEN_ISSUER.equals(claims.optString("iss")) || claims.optString("sub").isEmpty()) {
                return null;
            }
            if (System.currentTimeMillis() / 1000 >= claims.optLong("exp")) {
                return null;
            }
            return claims;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static PendingResult<Status> signOutNow() {
        state().signedIn = false;
        PendingResult<Status> pending = new PendingResult<>();
        pending.setResult(Status.RESULT_SUCCESS);
        return pending;
    }

    private static GoogleSignInOptions options(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("GoogleApiClient is not built with Auth.GOOGLE_SIGN_IN_API");
        }
        return options;
    }

    private static GoogleSignInAccount account(boolean idTokenRequested, String serverClientId) {
        String idToken = idTokenRequested ? issueIdToken(serverClientId) : null;
        return new GoogleSignInAccount(ACCOUNT_ID, idToken, ACCOUNT_EMAIL, ACCOUNT_DISPLAY_NAME);
    }

    /**
     * Google's own ID tokens are signed by Google and name its accounts service as issuer. These
     * carry an empty signature segment and TOKEN_ISSUER, so a server that verifies Google tokens
     * will not accept them.
     */
    private static String issueIdToken(String audience) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("iss", TOKEN_ISSUER)
                    .put("aud", audience != null ? audience : "")
                    .put("sub", ACCOUNT_ID)
                    .put("email", ACCOUNT_EMAIL)
                    .put("email_verified", true)
                    .put("name", ACCOUNT_DISPLAY_NAME)
                    .put("iat", now)
                    .put("exp", now + TOKEN_LIFETIME_SECONDS);
            return encode(header) + "." + encode(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
