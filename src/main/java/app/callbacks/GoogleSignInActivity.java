/*
 * Signs the user in with Google and then exchanges the Google ID token for a Firebase sign-in,
 * leaving the UI to subclasses through abstract methods. onCreate builds the sign-in options, the
 * auto-managed GoogleApiClient, the FirebaseAuth instance and its listener. onStart then checks
 * Play Services and either shows the form or calls prepareSignIn, registers the listener and tries
 * a silent sign-in. Interactive results come back through onActivityResult and are posted to the
 * handler. Both paths end in handleSignInResult, which passes the token to firebaseAuthWithGoogle,
 * retries with a stored token, or signs out and reports an error. onStop removes the listener that
 * onStart added.
 */
package app.callbacks;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import net.garvotec.android.apps.focustimer.R;

import app.focustimer.auth.SignInCompleteLogger;
import app.focustimer.auth.SignInFailureLogger;
import app.util2.CommonUtils;
import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.AppSignature;
import timber.log.Timber;
import app.callbacks2.CallbackAdapter;
import app.focustimer.tasks.SignInResultRunnable;
import analytics.AnalyticsLogger;
import net.garvotec.android.apps.focustimer.utils.SignInException;

public abstract class GoogleSignInActivity extends BaseThemedActivity implements GoogleApiClient.OnConnectionFailedListener, SessionHolder {

    /**
     * The tag is built from the fully qualified class name, so it cannot clash with tags built the
     * same way by other classes.
     */
    public static final String CURRENT_FRAGMENT_TAG = GoogleSignInActivity.class.getName() + ".fragment.CURRENT_FRAGMENT";

    /**
     * Created in onCreate and used by the silent sign-in in onStart and by signOut, so neither may
     * run before onCreate.
     */
    public GoogleApiClient apiClient;
    /**
     * Set in onCreate; getState, firebaseAuthWithGoogle, onStart and onStop all dereference it.
     */
    public FirebaseAuth firebaseAuth;
    /**
     * Created in onCreate, added to firebaseAuth in onStart only when Play Services are available,
     * and removed in onStop.
     */
    public FirebaseAuth.AuthStateListener authStateListener;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, and
     * the sign-in results from onActivityResult run on that looper.
     */
    public final Handler handler = new Handler();

    /**
     * Called from onStart when the Play Services check fails, whether or not an error dialog was
     * shown.
     */
    public abstract void showSignInForm();

    /**
     * Runs in onStart before the auth state listener is registered and before the silent sign-in
     * starts.
     */
    public abstract void prepareSignIn();

    /**
     * Called when the user is signed in.
     *
     * @param user     current Firebase user
     */
    public abstract void onSignedIn(FirebaseUser user);

    @Override
    public FirebaseUser getState() {
        return firebaseAuth.getCurrentUser();
    }

    /**
     * Receives null for the quiet failure codes in handleSignInResult, and a message from signOut
     * when its sign-out calls throw.
     */
    public abstract void showSignInError(String errorMessage);


    /**
     * The Google ID token becomes a Firebase credential with a null access token. The sign-in runs
     * asynchronously, and its result reaches the three listeners registered below. The debug log
     * shows only the first 20 characters of the token.
     */
    public final void firebaseAuthWithGoogle(String token) {
        Timber.d("firebaseAuthWithGoogle: %s...", token.substring(0, 20));
        AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
        Task<AuthResult> task = firebaseAuth.signInWithCredential(credential);
        // each listener is bound to this activity's lifecycle
        task.addOnCompleteListener(this, new CallbackAdapter(this));
        task.addOnFailureListener(this, SignInFailureLogger.INSTANCE);
        task.addOnCompleteListener(this, SignInCompleteLogger.INSTANCE);
    }

    /**
     * On success the account's ID token is saved and then passed to Firebase. On failure the
     * status code picks the path. NETWORK_ERROR retries with the saved token. INTERNAL_ERROR is
     * logged and dropped. Every other code signs out and calls showSignInError. onConnected is
     * used only in the INTERNAL_ERROR log line.
     */
    public final void handleSignInResult(GoogleSignInResult result, boolean onConnected) {

        Timber.d("handleSignInResult: %s", result);

        String signInToken;

        if (result.isSuccess()) {
            Timber.d("sign in is successful");
            GoogleSignInAccount acct = result.getSignInAccount();
            signInToken = acct.getIdToken();
            // The stored token lets a later NETWORK_ERROR retry Firebase without a fresh
            // Google result.
            PreferencesHelper.putStringPreference(this, R.string.preferences_key_sign_in_token, signInToken);
        } else {
            Status status = result.getStatus();
            int code = status.getStatusCode();
            Timber.d("status.code=%d (%s), status.isCanceled()=%b, status.isInterrupted()=%b, status.isSuccess()=%b",
                    code, CommonStatusCodes.getStatusCodeString(code), status.isCanceled(), status.isInterrupted(), status
                            .isSuccess());
            // This stored value is used both for the NETWORK_ERROR retry and, masked, in the error
            // log below.
            signInToken = PreferencesHelper.getStringPreferenceByKey(this, getString(R.string.preferences_key_sign_in_token));
            // NETWORK_ERROR retries with the stored token unless the preference still holds the
            // "TOKEN_NOT_SET" marker.
            if (code == CommonStatusCodes.NETWORK_ERROR && !signInToken.equals("TOKEN_NOT_SET")) {
                firebaseAuthWithGoogle(signInToken);
                return;
            }
            // INTERNAL_ERROR returns without signing out and without showing anything to the user.
            if (code == CommonStatusCodes.INTERNAL_ERROR) {
                Timber.e(new SignInException(), "SignIn error code %d ignored, silent signIn: %b", code, onConnected);
                return;
            }
            String errorMessage = null;

            // Any code not listed below is logged and shown to the user with a formatted message.
            boolean logError = true;

            // SIGN_IN_REQUIRED and SIGN_IN_CANCELLED leave errorMessage null, so showSignInError is
            // called with null. The exception is SIGN_IN_CANCELLED with no network, which is
            // reported.
            if (code == CommonStatusCodes.SIGN_IN_REQUIRED || code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                logError = false;
            }
            if (code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED && !CommonUtils.isNetworkAvailable(this)) {
                logError = true;
            }
            if (logError) {
                Timber.e(new SignInException(), "SignIn error code displayed to user: %d, signInToken=%s, package name: %s, fingerprint: %s",
                        code, CommonUtils.maskString(signInToken), getPackageName(), AppSignature.getFingerprint(this));
                // The string resource takes the status code as its format argument, so the user
                // sees the numeric code.
                errorMessage = getString(R.string.main_activity_sign_in_error, code);
            }
            // Both the Firebase and the Google session are cleared before the error is shown, so
            // the next attempt starts without a signed-in account.
            signOut();
            showSignInError(errorMessage);
            return;
        }
        // Reached only on success, with the token just read from the account.
        firebaseAuthWithGoogle(signInToken);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Timber.w("onConnectionFailed: %s", connectionResult);
        // Only CANCELED closes the activity; any other connection failure is just logged.
        if (connectionResult.getErrorCode() == ConnectionResult.CANCELED) {
            finish();
        }
    }

    /**
     * Firebase is signed out first, then the Google client; the Google result goes to
     * SignOutCallback. An IllegalStateException from either call is caught here and reported
     * through showSignInError.
     */
    public void signOut() {
        try {
            // Firebase sign out
            FirebaseAuth.getInstance().signOut();

            // Google sign out
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new SignOutCallback(this));
        } catch (IllegalStateException e) {
            showSignInError(getString(R.string.authentication_signed_out_successfully));
            Timber.e(e, "Error logging out");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 7010 is handled here; every other result goes to the superclass.
        if (requestCode == 7010) {
            GoogleSignInResult signInResult;
            if (data != null) {
                // The account extra alone decides success: when it is present, the status extra is
                // ignored and RESULT_SUCCESS is used.
                Status status = data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount signInAccount = data.getParcelableExtra("googleSignInAccount");
                if (signInAccount != null) {
                    signInResult = new GoogleSignInResult(signInAccount, Status.RESULT_SUCCESS);
                } else {
                    if (status == null) {
                        // A missing status, or missing data altogether, is turned into the
                        // RESULT_INTERNAL_ERROR failure. This means handleSignInResult always gets
                        // a non-null status.
                        status = Status.RESULT_INTERNAL_ERROR;
                    }
                    signInResult = new GoogleSignInResult(null, status);
                }
            } else {
                signInResult = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
            }
            // The analytics event fires only for a successful interactive result, not for the
            // silent sign-in path in onStart.
            if (signInResult.isSuccess()) {
                // user has just signed in
                AnalyticsLogger.logEvent(this, "logged_in_successfully");
            }

            // The result is posted rather than handled inline, so handleSignInResult runs later on
            // the handler's looper, after onActivityResult has returned.
            handler.post(new SignInResultRunnable(this, signInResult));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // The client is managed (default id 0) by this activity's lifecycle.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
        // The listener is only created here; it is attached in onStart.
        authStateListener = new AuthStateListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.i("onStart called");
        Timber.d("checkPlayServices called");
        GoogleApiAvailability apiAvailability;
        int minApkVersion;
        int resultCode;
        boolean playServicesAvailable;
        apiAvailability = GoogleApiAvailability.getInstance();
        minApkVersion = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        // Any result other than SUCCESS blocks sign-in and falls through to showSignInForm below.
        if ((resultCode = apiAvailability.isGooglePlayServicesAvailable(this, minApkVersion)) != ConnectionResult.SUCCESS) {
            Timber.d("Play Services problem, result code: %d", resultCode);
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Timber.d("Problem is resolvable.");
                apiAvailability.getErrorDialog(this, resultCode, 5612).show();
                Timber.d("Dialog shown.");
            } else {
                // the problem cannot be resolved by the user
                Timber.e("This device is not supported.");
                finish();
            }
            playServicesAvailable = false;
        } else {
            Timber.d("Play Services are OK");
            playServicesAvailable = true;
        }
        if (playServicesAvailable) {
            prepareSignIn();
            // add auth state listener to firebase
            firebaseAuth.addAuthStateListener(authStateListener);

            // A saved sign-in that is still valid is returned at once; otherwise a silent sign-in
            // is tried.
            OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
            // A finished result is handled at once with onConnected false; otherwise
            // SilentSignInCallback receives it later.
            if (pendingResult.isDone()) {
                Timber.d("Got cached sign-in");
                handleSignInResult(pendingResult.get(), false);
                return;
            } else {
                pendingResult.setResultCallback(new SilentSignInCallback(this));
            }

        } else {
            showSignInForm();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }


}
