/*
 * Signs the user in to Firebase with a Google ID token read from stored preferences each time the
 * activity starts, then tells subclasses the result through two abstract hooks. onCreate gets the
 * FirebaseAuth instance, onStart starts sign-in, and handleAuthResult picks onUserAuthenticated or
 * onTokenExpired when the task completes.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import app.callbacks.BaseThemedActivity;
import app.focustimer.core.PreferencesHelper;
import net.garvotec.android.apps.focustimer.utils.AssertionUtils;

import timber.log.Timber;

public abstract class PassiveAuthenticatingActivity extends BaseThemedActivity implements FirebaseUserProvidingActivity {

    /**
     * Set in onCreate, which runs before onStart, so a subclass that overrides onCreate must call
     * super before sign-in can start.
     */
    public FirebaseAuth firebaseAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public final void onStart() {
        super.onStart();

        String token = PreferencesHelper.getStringPreference(this, 2131689839);

        AuthCredential authCredential = GoogleAuthProvider.getCredential(token, null);
        Timber.i("Passive authorization started");
        firebaseAuth.signInWithCredential(authCredential)
                .addOnCompleteListener(this::handleAuthResult)
                .addOnFailureListener(PassiveAuthenticatingActivity::logAuthFailure)
                .addOnCanceledListener(PassiveAuthenticatingActivity::logAuthCancelled);
    }

    /**
     * The task is not inspected. The result comes only from whether FirebaseAuth holds a current
     * user after completion, and that user's uid is checked by AssertionUtils before the subclass
     * receives it.
     */
    private void handleAuthResult(Task<AuthResult> task) {
        Timber.i("Authorization completed");
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            // authorization failed
            Timber.w("Token expired.");
            this.onTokenExpired();
        } else {
            Timber.i("Current user detected");
            String uid = user.getUid();
            AssertionUtils.assertUserIdFormat(uid, "uid");
            this.onUserAuthenticated(uid);
        }
    }

    private static void logAuthFailure(Exception e) {
        Timber.w("Authentication failure");
    }

    private static void logAuthCancelled() {
        Timber.w("Authentication cancelled");
    }

    @Override
    public FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    public abstract void onUserAuthenticated(String uid);

    public abstract void onTokenExpired();
}
