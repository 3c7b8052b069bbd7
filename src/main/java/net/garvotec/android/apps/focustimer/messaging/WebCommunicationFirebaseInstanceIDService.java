/*
 * Stores Firebase Cloud Messaging registration tokens under a user's node in the Realtime
 * Database, and reacts when the messaging token is refreshed. On a refresh, onNewToken reads a
 * saved sign-in token from preferences and starts a Firebase Auth sign-in with a Google credential
 * built from it. A TokenStoreTask, given the FirebaseAuth instance and the new token, runs on the
 * main thread once that sign-in completes. saveNotificationToken is static, so it works without a
 * service instance, and it Base64-encodes the token so it can serve as a database key.
 */
package net.garvotec.android.apps.focustimer.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.focustimer.core.PreferencesHelper;

import net.garvotec.android.apps.focustimer.R;

import app.persistence.SaveFailureCallback;
import app.persistence.SaveSuccessCallback;

import app.upload.TokenStoreTask;

import util2.Checks;
import util2.Strings;

import timber.log.Timber;

public class WebCommunicationFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Writes the encoded token as a child key of notificationTokensEncoded/<uid>, with the current
     * time in milliseconds as its value, so one user can hold several tokens; saving the same
     * token again only overwrites its timestamp. The uid must pass Checks.requireUserId before
     * anything else runs.
     */
    public static void saveNotificationToken(final String uid, final String freshToken) {
        Checks.requireUserId(uid, "uid");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // URL-safe Base64 without padding and line breaks
        final String encodedToken = Base64.encodeToString(freshToken.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // Long keys are rejected before any database reference is made. Base64 without padding
        // turns n bytes into ceil(4n/3) characters, so a 575-byte token gives 767 and is accepted,
        // while a 576-byte token gives 768 and throws.
        if (encodedToken.getBytes().length > 767) {
            throw new UnsupportedOperationException(
                    Strings.concat("encodedToken", "Node length is ").append(encodedToken.getBytes().length).toString()
            );
        }
        database.getReference("notificationTokensEncoded/" + uid)
                .child(encodedToken)
                .setValue(System.currentTimeMillis())
                .addOnCompleteListener(SaveSuccessCallback.INSTANCE)
                .addOnFailureListener(SaveFailureCallback.INSTANCE);
    }

    @Override
    public void onNewToken(String token) {
        Timber.d("Refreshed token received");
        // The stored sign-in token is used to sign in first. The refreshed token is handed only
        // to TokenStoreTask, together with the FirebaseAuth instance.
        final String signedInToken = PreferencesHelper.getStringPreferenceByKey(this, getString(R.string.preferences_key_sign_in_token));
        final AuthCredential authCredential = GoogleAuthProvider.getCredential(signedInToken, null);
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // Sign-in is asynchronous, so the refreshed token is passed to the completion listener
        // instead of being stored here.
        final Task<AuthResult> authResultTask = firebaseAuth.signInWithCredential(authCredential);
        final TokenStoreTask listener = new TokenStoreTask(firebaseAuth, token);
        authResultTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

}
