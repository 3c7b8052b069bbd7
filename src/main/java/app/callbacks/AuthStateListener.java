package app.callbacks;

import com.google.firebase.auth.FirebaseAuth;

import app.util2.CommonUtils;

public final class AuthStateListener implements FirebaseAuth.a_2 {

    public final GoogleSignInActivity owner;

    public AuthStateListener(final GoogleSignInActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final FirebaseAuth firebaseAuth) {
        final GoogleSignInActivity googleSignInActivity = this.owner;
        // A null user means signed out, which is only logged. onSignedIn runs on every state
        // change that has a user.
        final x6.q_2 user = firebaseAuth.f;
        if (user != null) {
            df.a_2.a("onAuthStateChanged:signed_in:%s", CommonUtils.findFirebaseUid(user));
            googleSignInActivity.onSignedIn(user);
            return;
        }
        df.a_2.a("onAuthStateChanged:signed_out");
    }
}
