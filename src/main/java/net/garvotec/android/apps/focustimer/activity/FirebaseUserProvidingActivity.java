package net.garvotec.android.apps.focustimer.activity;

import com.google.firebase.auth.FirebaseUser;

/**
 * Interface for activities that can provide the current Firebase user.
 */
public interface FirebaseUserProvidingActivity {
    /**
     * AuthenticatingActivity returns the current user from its FirebaseAuth instance.
     */
    FirebaseUser getCurrentUser();
}
