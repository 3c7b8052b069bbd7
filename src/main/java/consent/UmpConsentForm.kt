/*
 * Connects the app's ConsentForm contract to Google's User Messaging Platform (UMP). Consent
 * checks read the UMP ConsentInformation for the given context. requestConsent stores that object
 * on the activity, asks UMP to update it, and shows the form through showConsentForm only when one
 * is available. The activity must be both an Activity and a ConsentActivity; the require calls
 * throw IllegalArgumentException otherwise.
 */
package consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import app.common.AppLogger
import privacy.ConsentForm

object UmpConsentForm : ConsentForm() {

    override fun getConsentInformation(context: Context): Any =
        UserMessagingPlatform.getConsentInformation(context)

    override fun isConsentObtained(context: Context): Boolean {
        val consentInformation = UserMessagingPlatform.getConsentInformation(context)
        val consentStatus = consentInformation.getConsentStatus()
        AppLogger.debug("UMP returns consent status %d", consentStatus)
        // Consent given or not needed counts as obtained; UNKNOWN and REQUIRED do not.
        return consentStatus != ConsentInformation.ConsentStatus.UNKNOWN
                && consentStatus != ConsentInformation.ConsentStatus.REQUIRED
    }

    override fun isPrivacyOptionsRequired(): Boolean = false

    /**
     * info must be a UMP ConsentInformation or the cast throws; any status other than REQUIRED or
     * NOT_REQUIRED, such as UNKNOWN or OBTAINED, maps to null.
     */
    override fun mapConsentStatus(info: Any): Boolean? =
        when ((info as ConsentInformation).getConsentStatus()) {
            ConsentInformation.ConsentStatus.REQUIRED -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            else -> null
        }

    override fun resetConsent(activity: Activity, consentInfo: Any, onComplete: () -> Unit, onError: () -> Unit) {
        // Drop the stored consent and the cached form, then ask again
        UserMessagingPlatform.getConsentInformation(activity).reset()
        // The reset has already run by this point, so an activity that is not a ConsentActivity
        // fails in requestConsent after the stored consent is gone.
        requestConsent(activity, null)
    }

    override fun requestConsent(activity: Activity, onComplete: (() -> Unit)?) {
        require(activity is ConsentActivity) {
            "Activity has to implement ${ConsentActivity::class.java.name}"
        }
        // The success callback runs later and reads this field, so it must be set before the
        // update request starts.
        activity.consentInformation = UserMessagingPlatform.getConsentInformation(activity)

        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // If UMP reports no form, nothing further happens; update failures only reach
        // ConsentErrorLogger.
        activity.consentInformation.requestConsentInfoUpdate(activity, params, {
            if (activity.consentInformation.isConsentFormAvailable) {
                showConsentForm(activity)
            }
        }, ConsentErrorLogger)
    }

    fun showConsentForm(
        activity: ConsentActivity,
        restoreConsent: Boolean = false) {
        require(activity is Activity) {
            "$activity has to be inherited from ${Activity::class.java.name}"
        }
        // restoreConsent is passed on to the loaded listener unchanged, and load errors go to the
        // separate error listener.
        UserMessagingPlatform.loadConsentForm(
            activity,
            ConsentFormLoadedListener(this, activity, restoreConsent),
            ConsentFormErrorListener(activity)
        )
    }

    /**
     * A failed update is logged with its code and message only, so no form is shown and no
     * callback runs.
     */
    object ConsentErrorLogger: ConsentInformation.OnConsentInfoUpdateFailureListener {
        override fun onConsentInfoUpdateFailure(formError: FormError) {
            AppLogger.error("Failed to update consent info: %d/%s", formError.getErrorCode(), formError.getMessage())
        }
    }
}
