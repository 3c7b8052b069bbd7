/*
 * Sends Firebase Analytics events through the instance that BaseActivity provides, with either an
 * empty parameter bundle or one string stored under Firebase's standard VALUE parameter.
 */
package net.garvotec.android.apps.focustimer.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.garvotec.android.apps.focustimer.activity.BaseActivity;

public class AnalyticsSupport {
    public static void trackEvent(BaseActivity ctx, String event) {
        ctx.getFirebaseAnalytics().logEvent(event, new Bundle());
    }

    public static void trackEventWithValue(BaseActivity ctx, String event, String value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.VALUE, value);
        ctx.getFirebaseAnalytics().logEvent(event, params);
    }
}
