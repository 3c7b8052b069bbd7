/*
 * Collects a rating from the user and sends it through a view model built from intent extras, app
 * preferences and the package version. The view model's formState drives the screen. DIALOG shows
 * the rating dialog, SUBMITTING swaps in a progress dialog, and SUCCESS or ERROR shows a toast and
 * finishes. The rating dialog reports back through RatingListener. ratingDialog holds the dialog
 * shown for SUBMITTING so that both the observer and onDestroy can close it.
 */
package net.garvotec.android.commons.i18n.ui

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.callbacks.BaseThemedActivity
import dialogs.SubmittingDialogFragment
import ids.IdGenerator
import viewmodels.ViewModelLookup
import net.garvotec.android.apps.focustimer.R
import app.rating.RatingDialogFragment
import app.rating.I18nRatingActivityViewModel
import translation.I18nRatingUtils
import app.common.AppLogger
import app.common.NonNullConsumer

class I18nRatingActivity : BaseThemedActivity(), RatingDialogFragment.RatingListener {

    private lateinit var viewModel: I18nRatingActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = ""

        viewModel = ViewModelLookup.obtain(this, I18nRatingActivityViewModel::class.java) {
            // requireNotNull throws IllegalArgumentException with the given message when either
            // extra is absent, so both SERVER and PROJECT_ID must be in the launching intent.
            val server = requireNotNull(intent.getStringExtra("I18nRatingActivity.extra.SERVER")) { "Missing extra I18N_SERVER" }
            val projectId = requireNotNull(intent.getStringExtra("I18nRatingActivity.extra.PROJECT_ID")) { "Missing extra I18N_PROJECT_ID" }
            // The user value is the i18n_lang_code string resource, so it follows whichever locale
            // the resources resolve to.
            val user = getString(R.string.i18n_lang_code)
            // installation id, generated once and then kept in preferences
            val crashlyticsPrefs = getSharedPreferences("CrashlyticsIdUtils", Context.MODE_PRIVATE)
            // A stored id is reused, and a new one is generated only when the key is absent.
            // apply() writes it asynchronously.
            val uuid = crashlyticsPrefs.getString("KEY_CRASHLYTICS_ID", null)
                    ?: IdGenerator.generateId().also {
                        crashlyticsPrefs.edit().putString("KEY_CRASHLYTICS_ID", it).apply()
                    }
            // Any Throwable from the package lookup, such as a missing package, leaves the version
            // as "0".
            val version = try {
                packageManager.getPackageInfo(packageName, NO_FLAGS).longVersionCode.toString()
            } catch (t: Throwable) {
                "0"
            }
            // The ratings server's base URL is a setting; by default it is https://<SERVER extra>.
            val serverUrl = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(getString(R.string.preferences_key_i18n_rating_server_url), null) ?: "https://$server"
            I18nRatingActivityViewModel(
                    serverUrl,
                    projectId,
                    user,
                    uuid,
                    version
            )
        }

        // observe(this, ...) ties the observer to this activity's lifecycle, and NonNullConsumer
        // wraps the handler that switches on each state.
        viewModel.formState.observe(this, NonNullConsumer { state ->
            when (state) {
                FormState.DIALOG -> {
                    with(supportFragmentManager) {
                        // The tag check keeps a recreated activity from stacking a second rating
                        // dialog when DIALOG is delivered again.
                        if (findFragmentByTag("I18nRatingDialog") == null) {
                            // The dialog gets an empty arguments Bundle and is shown under the
                            // same tag the check above looks up.
                            val args = Bundle()
                            val fragment = RatingDialogFragment()
                            fragment.arguments = args
                            fragment.show(this, "I18nRatingDialog")
                        }
                    }
                }
                FormState.SUBMITTING -> {
                    // Any resumed dialog held in ratingDialog is closed before a new
                    // SubmittingDialogFragment takes its place.
                    this@I18nRatingActivity.dismissDialog(this@I18nRatingActivity, ratingDialog)
                    ratingDialog = SubmittingDialogFragment()
                    ratingDialog?.show(supportFragmentManager, "tag")
                }
                // Both end states dismiss the dialog, show a long toast and close the screen. Only
                // the message resource differs.
                FormState.ERROR, FormState.SUCCESS -> {
                    val msgResId = if (state == FormState.SUCCESS) {
                        R.string.dialog_i18n_toast_ok
                    } else {
                        R.string.dialog_i18n_toast_error
                    }
                    dismissDialog(this@I18nRatingActivity, ratingDialog)
                    Toast.makeText(this@I18nRatingActivity, msgResId, Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        })
    }

    /**
     * Holds the dialog shown for SUBMITTING. dismissDialog sets it back to null only after a
     * dismiss that does not throw.
     */
    @Suppress("PrivatePropertyName")
    private var ratingDialog: DialogFragment? = null

    override fun onRatingSelected(rating: Int) {
        // The state is set to SUBMITTING before submitRating is called, so observers see the
        // submitting step first.
        viewModel.formState.value = FormState.SUBMITTING
        viewModel.submitRating(rating)
    }

    override fun onNeverRate() {
        // Records the never-rate choice through I18nRatingUtils and closes without submitting
        // anything.
        I18nRatingUtils.setNeverRate(this)
        finish()
    }

    // Dismisses the dialog only while it is resumed; failures are just logged.
    private fun dismissDialog(activity: I18nRatingActivity, dialog: DialogFragment?) {
        // When the dialog is not resumed, or dismiss throws, ratingDialog keeps its reference.
        if (dialog != null && dialog.isResumed) {
            try {
                dialog.dismiss()
                activity.ratingDialog = null
            } catch (t: Throwable) {
                AppLogger.wtfWithThrowable(t, "Error while dismissing dialog")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // super.onDestroy runs first, and then any held dialog goes through the same resumed
        // check.
        dismissDialog(this, ratingDialog)
    }

    override fun onDismissed() {
        // Closing the rating dialog without choosing a rating ends the activity.
        finish()
    }

    companion object {

        /**
         * Flags value passed to getPackageInfo, asking for no optional package data.
         */
        const val NO_FLAGS = 0
    }
}
