package net.garvotec.android.apps.focustimer.activity;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import net.garvotec.android.apps.focustimer.utils.AssertionUtils;
import net.garvotec.android.apps.focustimer.utils.ConfigUtils;

import timber.log.Timber;

/**
 * Signs in to Firebase on every start with a stored Google token and no user interaction.
 * Subclasses get the outcome through onUserAuthenticated or onTokenExpired.
 */
public abstract class PassiveAuthenticatingActivity extends BaseActivity implements FirebaseUserProvidingActivity {

    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Final so subclasses cannot skip the sign-in attempt. It runs again each time the activity
     * comes back to the foreground.
     */
    @Override
    public final void onStart() {
        super.onStart();

        String token = ConfigUtils.getStringPref(this, 2131689839);

        AuthCredential authCredential = GoogleAuthProvider.getCredential(token, null);
        Timber.c("Passive authorization started");
        firebaseAuth.signInWithCredential(authCredential)
                .addOnCompleteListener(this::handleAuthResult)
                .addOnFailureListener(PassiveAuthenticatingActivity::logAuthFailure)
                .addOnCanceledListener(PassiveAuthenticatingActivity::logAuthCancelled);
    }

    /**
     * Runs on success and on failure alike. The outcome is decided by whether a current user
     * exists, not by the task result.
     */
    private void handleAuthResult(Task<AuthResult> task) {
        Timber.c("Authorization completed");
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            // authorization failed
            Timber.f("Token expired.");
            this.onTokenExpired();
        } else {
            Timber.c("Current user detected");
            String uid = user.a();
            // The uid format is checked before it is handed to subclasses.
            AssertionUtils.assertUserIdFormat("uid", uid);
            this.onUserAuthenticated(uid);
        }
    }

    private static void logAuthFailure(Exception e) {
        Timber.f("Authentication failure");
    }

    private static void logAuthCancelled() {
        Timber.f("Authentication cancelled");
    }

    @Override
    public FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    protected abstract void onUserAuthenticated(String uid);

    protected abstract void onTokenExpired();
}
