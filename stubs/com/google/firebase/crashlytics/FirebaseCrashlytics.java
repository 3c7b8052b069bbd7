/*
 * Stand-in for Firebase Crashlytics' FirebaseCrashlytics (com.google.firebase:firebase-crashlytics),
 * which needs a Firebase project and the network. It keeps the collection setting and writes the
 * log lines and exceptions it is given to the log (tag "FirebaseCrashlytics") instead of sending
 * reports. One instance per app start (held by the FirebaseApp stand-in).
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return FirebaseApp.getInstance().getComponent(FirebaseCrashlytics.class, app -> new FirebaseCrashlytics());
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void recordException(Throwable throwable) {
        // The exception is logged whether or not collection is enabled, and the setting only
        // changes the message, whereas the SDK holds reports back while collection is disabled.
        Log.w(TAG, "Recorded exception (collection " + (collectionEnabled ? "enabled" : "disabled") + ")", throwable);
    }
}
