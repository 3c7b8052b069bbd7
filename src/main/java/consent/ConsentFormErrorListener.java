/*
 * Handles the consent SDK's load-failure callback by writing the error code and message to the app
 * log.
 */
package consent;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.common.AppLogger;

/**
 * Logs a consent form that could not be loaded; the app goes on without it.
 */
public final class ConsentFormErrorListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final ConsentActivity activity;

    public ConsentFormErrorListener(ConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoadFailure(FormError formError) {
        // Only logs: on this path the activity gets no onConsentFormDismissed call and nothing
        // else is tried.
        AppLogger.error("Failed to load consent form: %d/%s", formError.getErrorCode(), formError.getMessage());
    }
}
