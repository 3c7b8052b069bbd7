/*
 * Forwards Firebase sign-in state changes to the owning GoogleSignInActivity. When a current user
 * exists, it logs that user's id through CommonUtils and calls onSignedIn with the user; otherwise
 * it only logs.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.util2.CommonUtils;
import timber.log.Timber;

public final class AuthStateListener implements FirebaseAuth.AuthStateListener {

    public final GoogleSignInActivity owner;

    public AuthStateListener(final GoogleSignInActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onAuthStateChanged(@NonNull final FirebaseAuth firebaseAuth) {
        final GoogleSignInActivity googleSignInActivity = this.owner;
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        // A null user means signed out, and the activity is not told about it.
        if (user != null) {
            Timber.d("onAuthStateChanged:signed_in:%s", CommonUtils.findFirebaseUid(user));
            googleSignInActivity.onSignedIn(user);
            return;
        }
        Timber.d("onAuthStateChanged:signed_out");
    }
}
