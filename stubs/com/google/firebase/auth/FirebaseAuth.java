/*
 * Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth), offline. It signs
 * in with the ID tokens of the Google sign-in stand-in (LocalSignIn): a valid, unexpired token
 * signs in the Google account it names, as the Firebase user whose uid is derived from that
 * account's id (so the same account always gets the same uid); any other credential fails. One
 * instance per app start (held by the FirebaseApp stand-in), which begins signed out. Task
 * results and auth-state listeners are delivered on the main thread, after the call returns.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.LocalSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    /** Told of the signed-in user when it is registered and whenever the user changes. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final String UID_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return FirebaseApp.getInstance().getComponent(FirebaseAuth.class, app -> new FirebaseAuth());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            JSONObject claims = GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)
                    ? LocalSignIn.readIdToken(credential.idToken) : null;
            if (claims == null) {
                // The task fails with a plain IllegalArgumentException, not the SDK's
                // FirebaseAuthInvalidCredentialsException, so code that checks the exception's
                // class will not match it.
                source.setException(new IllegalArgumentException(
                        "The supplied auth credential is malformed or has expired."));
                return;
            }
            String googleId = claims.optString("sub");
            final FirebaseUser user = new FirebaseUser(uidOf(googleId), googleId,
                    claims.optString("email", null), claims.optString("name", null));
            setCurrentUser(user);
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        String oldUid = currentUser != null ? currentUser.getUid() : null;
        currentUser = user;
        if (!Objects.equals(oldUid, user != null ? user.getUid() : null)) {
            for (AuthStateListener listener : listeners) {
                notifyLater(listener);
            }
        }
    }

    /** Tells the listener on the main thread, unless it has been removed by then. */
    private void notifyLater(final AuthStateListener listener) {
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    /** A 28-character uid made of letters and digits, the same for the same Google account. */
    private static String uidOf(String googleId) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (GoogleAuthProvider.PROVIDER_ID + ":" + googleId).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_ALPHABET.charAt((hash[i] & 0xff) % UID_ALPHABET.length()));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
