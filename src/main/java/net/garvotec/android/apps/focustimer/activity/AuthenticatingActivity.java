/*
 * Drives Google sign-in and its hand-off to Firebase for subclasses. onCreate builds the sign-in
 * client and the Firebase auth listener. onStart checks Play Services, registers the listener and
 * tries a cached or silent sign-in. Those results, like the interactive flow started by signIn,
 * all end in handleSignInResult, which either exchanges an ID token with Firebase or signs out and
 * reports an error. Firebase then reports the user through the listener, which calls
 * onUserSignedIn, and onStop removes the listener again.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.utils.AnalyticsSupport;
import net.garvotec.android.apps.focustimer.utils.AssertionUtils;
import net.garvotec.android.apps.focustimer.utils.ConfigUtils;
import net.garvotec.android.apps.focustimer.utils.SignInException;
import net.garvotec.android.apps.focustimer.utils.Utils;

import timber.log.Timber;

/**
 * An activity that signs the user in with a Google account and Firebase and notifies
 * its child classes about the signed in user.
 */
public abstract class AuthenticatingActivity extends BaseActivity
    implements GoogleApiClient.OnConnectionFailedListener,
    FirebaseUserProvidingActivity {

    /**
     * Request code for the interactive sign-in screen; onActivityResult uses it to tell that
     * screen's result apart from others, which go to the superclass.
     */
    private static final int RC_SIGN_IN = 7010;
    /**
     * Protected key built from this class's fully qualified name and ending in
     * .fragment.CURRENT_FRAGMENT, available to subclasses.
     */
    protected static final String currentFragmentKey = AuthenticatingActivity.class.getName() + ".fragment.CURRENT_FRAGMENT";
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Created together with the activity, so it posts to the thread that constructed it;
     * onActivityResult uses it to defer handling of the sign-in result.
     */
    private final Handler handler = new Handler();
    private FirebaseAuth.AuthStateListener authStateListener;

    protected abstract void onUserSignedIn(final FirebaseUser user);

    protected abstract void showError(final String msg);

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        Timber.e("onConnectionFailed: %s", connectionResult);
        hideProgress();
        // Only result code 13 closes the activity; every other connection failure is just logged.
        if (connectionResult.c() == 13) {
            finish();
        }

    }

    protected abstract void handlePlayServicesUnavailable();

    protected abstract void onPlayServicesAvailable();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
            .a(getString(R.string.default_web_client_id))
            .b()
            .d();
        // Passing this activity twice ties the client to it and routes connection failures to
        // onConnectionFailed. The client must exist before onStart, signIn or signOut use it.
        googleApiClient = new GoogleApiClient.Builder(this)
            .a(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
            .a(Auth.e, gso)
            .b();

        // firebaseAuth and authStateListener are assigned here, so onStart, onStop and
        // getCurrentUser depend on onCreate having run.
        setupFirebaseAuth();
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.c("onStart called");
        if (checkPlayServices()) {
            onPlayServicesAvailable();

            // The listener is registered only when Play Services are available; onStop removes it.
            firebaseAuth.a(authStateListener);
            OptionalPendingResult<GoogleSignInResult> opr = Auth.h.b(googleApiClient);
            if (opr.a()) {
                // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
                // and the GoogleSignInResult will be available instantly.
                Timber.b("Got cached sign-in");
                final GoogleSignInResult result = opr.b();
                handleSignInResult(result, false);
            } else {
                // If the user has not previously signed in on this device or the sign-in has expired,
                // this asynchronous branch will attempt to sign in the user silently.

                showProgress();
                // The callback goes through handleSilentSignIn, which passes isSignInSilent as
                // true.
                opr.a((ResultCallback<GoogleSignInResult>) result -> handleSilentSignIn(result));
            }
        } else {
            handlePlayServicesUnavailable();
        }
    }

    private void handleSilentSignIn(GoogleSignInResult result) {
        Timber.b("Silent sign in performed.");
        hideProgress();
        handleSignInResult(result, true);
    }

    private void firebaseAuthWithGoogle(final String idToken) {
        // Only the first 20 characters of the token are logged.
        Timber.b("firebaseAuthWithGoogle: %s...", idToken.substring(0, 20));
        hideProgress();
        AuthCredential credential = GoogleAuthProvider.a(idToken, null);
        // All three listeners are registered with this activity as their scope. onSignInSuccess
        // and onSignInFailure only log.
        firebaseAuth.a(credential)
            .a(this, (OnCompleteListener<AuthResult>) this::onSignInComplete)
            .a(this, (OnSuccessListener<AuthResult>) AuthenticatingActivity::onSignInSuccess)
            .a(this, (OnFailureListener) AuthenticatingActivity::onSignInFailure);
    }

    private void onSignInComplete(Task<AuthResult> task) {
        Timber.b("signInWithCredential:onComplete:%b", task.b());

        // If sign in fails, display a message to the user. If sign in succeeds
        // the auth state listener will be notified and logic to handle the
        // signed in user can be handled in the listener.
        if (!task.b()) {
            Timber.c(task.e(), "signInWithCredential not successful");
            if (!Utils.isEmulator() && Utils.isDebuggable(this)) {
                // only on non-emulators and in debuggable apps
                Toast.makeText(AuthenticatingActivity.this, getString(R.string.auth_failed),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void onSignInSuccess(AuthResult result) {
        Timber.b("onSuccess: %s", result);
    }

    private static void onSignInFailure(Exception e) {
        Timber.f("Error authenticating with Google");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Analytics records the login only when a result exists and result.c() is true; the
            // result is handled either way.
            GoogleSignInResult result = Auth.h.a(data);
            if (result != null && result.c()) {
                AnalyticsSupport.trackEvent(this, "logged_in_successfully");
            }
            // Posting runs handleSignInResult on a later pass of the handler's thread, after
            // onActivityResult has returned.
            handler.post(() -> onSignInResult(result));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onSignInResult(GoogleSignInResult result) {
        handleSignInResult(result, false);
    }

    /**
     * Cached, silent and interactive sign-in all end here; isSignInSilent only changes the log
     * messages.
     */
    private void handleSignInResult(final GoogleSignInResult result, boolean isSignInSilent) {
        Timber.b("handleSignInResult: %s", result);
        // The sign-in screen returned no result data: only logged, as an internal error is.
        if (result == null) {
            Timber.d(new SignInException(), "SignIn without a result ignored, silent signIn: %b", isSignInSilent);
            return;
        }
        if (result.c()) {
            // Signed in successfully.

            Timber.b("sign in is successful");
            GoogleSignInAccount acct = result.a();
            String idToken = acct.b();
            // The token is saved so that a later attempt failing with NETWORK_ERROR can still
            // reach Firebase with it.
            ConfigUtils.setStringPref(this, R.string.pref_sign_in_token_key, idToken);
            firebaseAuthWithGoogle(idToken);
        } else {
            final Status status = result.b();
            final int statusCode = status.g();
            Timber.b("status.code=%d (%s), status.isCanceled()=%b, status.isInterrupted()=%b, status.isSuccess()=%b",
                statusCode,
                CommonStatusCodes.getStatusCodeString(statusCode),
                status.e(),
                status.f(),
                status.d());
            final String signInToken = ConfigUtils.getStringPref(this, R.string.pref_sign_in_token_key);

            // Example: offline with a token saved earlier, the saved value goes to Firebase and no
            // error is shown. If the stored value equals "TOKEN_NOT_SET", the code falls through
            // to the error handling below.
            if (statusCode == CommonStatusCodes.NETWORK_ERROR && !signInToken.equals("TOKEN_NOT_SET")) {
                // no network, but we do have acquired before token, so sign in to firebase with that
                firebaseAuthWithGoogle(signInToken);
                return;
            }

            // INTERNAL_ERROR is only logged: neither signOut nor showError runs.
            if (statusCode == CommonStatusCodes.INTERNAL_ERROR) {
                Timber.d(new SignInException(), "SignIn error code %d ignored, silent signIn: %b", statusCode, isSignInSilent);
            } else {

                // Because && binds tighter than ||, this reads (neither SIGN_IN_REQUIRED nor
                // SIGN_IN_CANCELLED) or (SIGN_IN_CANCELLED in a non-debuggable app). So
                // SIGN_IN_REQUIRED never shows a message, and a cancel shows one only in
                // non-debuggable apps. Any other code, such as NETWORK_ERROR without a saved
                // token, always shows one.
                boolean showError = statusCode != CommonStatusCodes.SIGN_IN_REQUIRED &&
                    statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED ||
                    statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED && !Utils.isDebuggable(this);

                String errorMessage = null;
                if (showError) {
                    Timber.d(new SignInException(), "SignIn error code displayed to user: %d, signInToken=%s",
                        statusCode,
                        Utils.abbreviate(signInToken));
                    errorMessage = getString(R.string.signin_failed_with_error_code, statusCode);
                }

                // Every other failure signs out of both services. showError receives null when no
                // message is to be shown, so subclasses must accept null.
                signOut();
                showError(errorMessage);
            }
        }
    }

    public void signIn() {
        // The result of this screen comes back through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.h.a(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {

        // An IllegalStateException from either sign-out call is reported with the same
        // error_logout message that onSignOutResult uses.
        try {
            // Firebase sign out
            FirebaseAuth.getInstance().c();

            // Google sign out
            Auth.h.c(googleApiClient).a((ResultCallback<Status>) status -> onSignOutResult(status));
        } catch (IllegalStateException e) {
            showError(getString(R.string.error_logout));
            Timber.d(e, "Error logging out");
        }
    }

    private void onSignOutResult(Status status) {
        // Only a failed sign-out is reported.
        if (!status.d()) {
            showError(getString(R.string.error_logout));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            // Removing the listener registered in onStart stops auth callbacks while the activity
            // is stopped.
            firebaseAuth.b(authStateListener);
        }
    }


    private void setupFirebaseAuth() {
        firebaseAuth = FirebaseAuth.getInstance();

        authStateListener = this::onAuthStateChanged;
    }

    private void onAuthStateChanged(FirebaseAuth auth) {
        // A null user is only logged, so onUserSignedIn is never called with null.
        FirebaseUser user = auth.a();
        if (user != null) {
            // User is signed in
            Timber.b("onAuthStateChanged:signed_in:%s", user.a());
            AssertionUtils.assertNotNull(user.a(), "user.getUid()");
            onUserSignedIn(user);
        } else {
            // User is signed out
            Timber.b("onAuthStateChanged:signed_out");
        }
    }

    @Override
    public FirebaseUser getCurrentUser() {
        // Requires onCreate to have run, since firebaseAuth is assigned in setupFirebaseAuth.
        return firebaseAuth.a();
    }

    private boolean checkPlayServices() {
        Timber.b("checkPlayServices called");
        GoogleApiAvailability googleAPI = GoogleApiAvailability.a();
        int result = googleAPI.a(this);
        // Anything other than ConnectionResult.SUCCESS makes this return false, whether or not the
        // problem can be resolved.
        if (result != ConnectionResult.SUCCESS) {
            Timber.b("Play Services problem, result code: %d", result);
            // A resolvable problem gets a dialog and the activity stays open; otherwise the
            // activity finishes. In both cases onStart still calls handlePlayServicesUnavailable.
            if (googleAPI.a(result)) {
                Timber.b("Problem is resolvable.");
                Dialog dialog = googleAPI.a(this, result, 5612);
                dialog.show();
                Timber.b("Dialog shown.");
            } else {
                Timber.f("This device is not supported.");
                finish();
            }
            return false;
        }
        Timber.b("Play Services are OK");
        return true;
    }

    private void showProgress() {
        // progress indication is disabled
    }

    private void hideProgress() {
    }

}
