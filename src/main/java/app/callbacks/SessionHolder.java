/*
 * Single-method interface that hands out a FirebaseUser through getState.
 */
package app.callbacks;

import com.google.firebase.auth.FirebaseUser;

public interface SessionHolder {
    FirebaseUser getState();
}
