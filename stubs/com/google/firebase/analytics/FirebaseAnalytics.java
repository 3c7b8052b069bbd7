/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase:firebase-analytics), which
 * needs a Firebase project and the network. Events and screens are written to the log (tag "FA")
 * instead of being sent. One instance per app start (held by the FirebaseApp stand-in).
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return FirebaseApp.getInstance().getComponent(FirebaseAnalytics.class, app -> new FirebaseAnalytics());
    }

    public void logEvent(String name, Bundle params) {
        // Names and parameters are not checked here, so an event that the SDK would drop for an
        // invalid name is still written to the log.
        Log.i(TAG, "Logging event: " + name + (params != null ? ", params: " + params : ""));
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "Setting current screen to: " + screenName + ", class: "
                + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()));
    }
}
