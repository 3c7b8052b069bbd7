package net.garvotec.android.apps.focustimer.activity;

import app.callbacks.SessionHolder;

import com.google.firebase.auth.FirebaseUser;

/**
 * Interface for activities that can provide the current Firebase user.
 */
public interface FirebaseUserProvidingActivity extends SessionHolder {
    /**
     * AuthenticatingActivity returns the current user from its FirebaseAuth instance.
     */
    FirebaseUser getCurrentUser();

    /**
     * The same user under SessionHolder's name, which the tag picker asks for.
     */
    @Override
    default FirebaseUser getState() {
        return getCurrentUser();
    }
}
