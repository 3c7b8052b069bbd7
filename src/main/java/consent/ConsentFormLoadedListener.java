/*
 * Runs once a consent form has loaded. It reads the current consent status and shows the form on
 * the activity only if that status is REQUIRED or restoreConsent was true. The activity must be an
 * Activity as well as a ConsentActivity, because it is cast for the SDK calls.
 */
package consent;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Shows a loaded consent form when consent is required (or when asked to restore it), and tells
 * the activity when the form is closed.
 */
public final class ConsentFormLoadedListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final UmpConsentForm consentForm;
    public final ConsentActivity activity;
    public final boolean restoreConsent;

    public ConsentFormLoadedListener(UmpConsentForm consentForm, ConsentActivity activity, boolean restoreConsent) {
        this.consentForm = consentForm;
        this.activity = activity;
        this.restoreConsent = restoreConsent;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        ConsentInformation info = UserMessagingPlatform.getConsentInformation((Activity) activity);
        if (restoreConsent || info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            // The dismissal reaches the activity's onConsentFormDismissed through a method
            // reference; when the form is not shown, that method is not called.
            form.show((Activity) activity, activity::onConsentFormDismissed);
        }
    }
}
