/*
 * Sends named events to Firebase Analytics, converting every parameter value to its String.valueOf
 * text before it goes into the event Bundle.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.Map;

/**
 * Logs named events to Firebase Analytics; parameter values are stored as strings.
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static void logEvent(Context context, String event) {
        // With no parameters an empty map is passed, so the event goes out with an empty Bundle.
        logEvent(context, event, Collections.<String, Object>emptyMap());
    }

    public static void logEvent(Context context, String event, Map<String, ?> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            // Every value becomes text, e.g. 42 becomes "42" and a null value becomes "null".
            bundle.putString(param.getKey(), String.valueOf(param.getValue()));
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
