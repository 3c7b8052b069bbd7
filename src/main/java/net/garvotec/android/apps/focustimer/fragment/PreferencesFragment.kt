/*
 * A settings screen built from the preference XML that shows each setting's current value as its
 * summary and opens pickers for numbers, hours, volumes and sounds. Each picker reports back
 * through a listener callback on this fragment, which stores the new value and refreshes that
 * summary. summaryFormats links bindNumberPref to onValueSelected, and the initializing flag keeps
 * the set-up pass in onCreatePreferences from counting as a user change. onStart resolves a
 * database node from the host activity, and edits to the three session lengths are also written
 * there.
 */
package net.garvotec.android.apps.focustimer.fragment

import actions.VolumePreferenceClickListener
import app.upload.CallbackAdapter as UploadCallbackAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.SparseIntArray
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import billing.BaseBillingViewModel
import app.callbacks2.CallbackAdapter
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import app.focustimer.core.PreferencesHelper.getDefaultPreferences
import app.focustimer.core.PreferencesHelper.getDefaultValue
import app.focustimer.core.PreferencesHelper.getIntPreference
import app.focustimer.core.PreferencesHelper.getStringPreference
import app.focustimer.core.PreferencesHelper.putIntPreference
import app.focustimer.core.PreferencesHelper.putStringPreference
import app.dialogs.NumberInputFragment
import net.garvotec.android.apps.focustimer.fragment.dialog.PercentPickerDialog
import timber.log.Timber
import net.garvotec.android.apps.focustimer.R
import net.garvotec.android.apps.focustimer.activity.TagsEditActivity
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment
import net.garvotec.android.apps.focustimer.model.SoundAtTheEndOfSession
import app.settings.BasePreferenceFragment
import app.settings.PreferencesObserver
import app.settings.ShowDialogPreferenceListener
import app.settings.TimePickerPreferenceListener
import net.garvotec.android.apps.focustimer.utils.DataFormatter.formatHourLabel as formatHour
import java.util.HashMap

class PreferencesFragment : BasePreferenceFragment(), NumberInputFragment.ValueInputListener, PercentPickerDialog.ValueCallback,
		SoundChoiceDialogFragment.SoundSelectionListener
{

	// Maps a number preference's key resource id to the string resource of its summary format.
	// bindNumberPref fills it and onValueSelected reads it, so a key has to be bound before its
	// dialog can report a value, or get returns 0.
	val summaryFormats = SparseIntArray()
	/** Firebase settings key.  */
	var settingsKey: String? = null
	// Stays null until onStart finds an AppSettingsProvider host; while it is null,
	// onValueSelected writes only to local preferences.
	var settingsRef: DatabaseReference? = null
	// True only while onCreatePreferences runs, so the change handler's calls made there do not
	// set the activity result.
	var initializing = false
	// These four fields are looked up in onCreatePreferences, and the update*SoundSummary methods
	// dereference them with !!, so those methods must not run earlier.
	var sessionEndSoundPref: Preference? = null
	var sessionEndVolumePref: Preference? = null
	var sessionStartSoundPref: Preference? = null
	var sessionStartVolumePref: Preference? = null

	var needsRefresh: Boolean = false
	// Set once the ads preferences are set up for the loaded edition (PreferencesObserver).
	@JvmField var adsPreferencesConfigured = false
	// The summary is the stored hour passed through formatHour with the given 24-hour flag. A
	// click opens a time picker through TimePickerPreferenceListener, with this fragment passed
	// in.
	fun bindOfficeHourPref(keyId: Int, hourFormat24: Boolean) {
		val context = requireContext()
		findPreference<Preference>(getString(keyId))!!
				.setSummary(
						formatHour(context, getIntPreference(context, keyId),
								hourFormat24))
		findPreference<Preference>(getString(keyId))!!
				.setOnPreferenceClickListener(TimePickerPreferenceListener(context, keyId, this, hourFormat24))
	}

	// Records the format, then shows the current value through it. For example, a stored 25 under
	// preferences_time_length_minutes becomes that string with 25 filled in. The click listener
	// opens a number dialog limited to min..max.
	fun bindNumberPref(resId: Int, min: Int, max: Int, stringId: Int) {
		summaryFormats.put(resId, stringId)
		val preference = findPreference<Preference>(getString(resId))!!
		val currentValue = getIntPreference(requireContext(), resId)
		preference.setSummary(resources.getString(summaryFormats.get(resId), currentValue))
		preference.setOnPreferenceClickListener(
				ShowDialogPreferenceListener(resId,
						this,
						min, max))
	}

	// A linear search of the values array, returning the label at the same index of the entries
	// array, so both arrays must keep the same order and length. When the value is not listed,
	// customLabel is returned, which may be null.
	fun findEntryLabel(needle: String, customLabel: String?, entriesResId: Int, entryValuesResId: Int): CharSequence? {
		val haystack: Array<String> = resources.getStringArray(entryValuesResId)
		var foundIndex = -1
		for (index in haystack.indices) {
			if (haystack[index] == needle) {
				foundIndex = index
				break
			}
		}
		return if (foundIndex >= 0) {
			resources.getStringArray(entriesResId).get(foundIndex)
		} else customLabel
	}

	// A stored value that is not in the list shows the custom sound path instead of a label. The
	// stored value must be non-null and must name a SoundAtTheEndOfSession constant, or valueOf
	// throws. The volume preference stays enabled only while that constant plays a sound.
	fun updateStartSoundSummary() {
		val key = getStringPreference(requireContext(), R.string.preferences_key_sound_at_the_beginning_of_the_session)
		sessionStartSoundPref!!.summary = findEntryLabel(key!!,
				getStringPreference(requireContext(), R.string.preferences_key_sound_at_the_beginning_of_the_session_custom_sound_path),
				R.array.session_end_entries, R.array.session_end_values)
		sessionStartVolumePref!!.isEnabled =
				SoundAtTheEndOfSession.valueOf(key).playsSound()
	}

	// Same steps as updateStartSoundSummary, using the end-of-session keys and fields.
	fun updateEndSoundSummary() {
		val key = getStringPreference(requireContext(), R.string.preferences_key_sound_at_the_end_of_the_session)
		sessionEndSoundPref!!.summary = findEntryLabel(key!!,
				getStringPreference(requireContext(), R.string.preferences_key_sound_at_the_end_of_the_session_custom_sound_path),
				R.array.session_end_entries, R.array.session_end_values)
		sessionEndVolumePref!!.isEnabled = SoundAtTheEndOfSession.valueOf(key).playsSound()
	}

	// Reads the int, falling back to the registered default cast to Int, and shows it with a
	// percent sign, so 80 becomes "80%". The preference is returned so the caller can attach a
	// click listener.
	fun bindVolumePref(context: Context, prefKey: String): Preference {
		val preference = findPreference<Preference>(prefKey)!!
		val default = getDefaultPreferences(context)
		preference.summary = (default.getInt(prefKey, getDefaultValue(context, prefKey) as Int)).toString() + "%"
		return preference
	}

	// Stores the value and refreshes its summary. Only the three length keys are pushed to
	// Firebase, as merged child fields, and only once onStart has set settingsRef; the goal
	// keys stay local.
	override fun onValueSelected(keyId: Int, newValue: Int) {
		putIntPreference(requireContext(), keyId, newValue)
		findPreference<Preference>(getString(keyId))!!
				.setSummary(resources.getString(summaryFormats.get(keyId), newValue))
		if (settingsRef != null) {
			val data: MutableMap<String, Any> = HashMap()
			when (keyId) {
				// The value is read back from preferences right after the put above, so it equals
				// newValue.
				R.string.preferences_key_focused_time_length -> data["focusedTimeLength"] = getIntPreference(requireContext(), R.string.preferences_key_focused_time_length)
				R.string.preferences_key_long_break_length -> data["longBreakLength"] = getIntPreference(requireContext(), R.string.preferences_key_long_break_length)
				R.string.preferences_key_short_break_length -> data["shortBreakLength"] = getIntPreference(requireContext(), R.string.preferences_key_short_break_length)
			}
			if (data.isNotEmpty()) {
				settingsRef!!.updateChildren(data)
			}
		}
	}

	// Callback for the volume picker: it saves the level, then calls bindVolumePref only to redraw
	// the summary and ignores the returned preference.
	override fun onValueChanged(preferenceKey: String, volume: Int) {
		getDefaultPreferences(requireContext()).edit().putInt(preferenceKey, volume).apply()
		val context = requireContext()
		bindVolumePref(context, preferenceKey)
	}

	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		addPreferencesFromResource(R.xml.preferences)
		val default = getDefaultPreferences(requireContext())
		// Raised before the direct onSharedPreferenceChanged calls below and cleared on the last
		// line, so this set-up pass leaves the activity result untouched.
		initializing = true
		var key = getString(R.string.preferences_key_first_day_of_week)
		// Runs the change handler once for this key as if it had changed, so its summary is set
		// before the user sees the screen.
		onSharedPreferenceChanged(default, key)
		val group = findPreferenceByKeyRes(R.string.activity_preferences_pref_category_key_local_settings) as PreferenceCategory
		key = getString(R.string.preferences_key_forced_locales)
		// Below Android 7.1 (N_MR1) the forced-locale preference stays and goes straight to the
		// base handler. From 7.1 on it is removed from the local-settings category, and the !!
		// fails if the XML lacks it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
			super.onSharedPreferenceChanged(default, key)
		} else {
			val preference = findPreference<Preference>(key)
			group.removePreference(preference!!)
		}
		key = getString(R.string.preferences_key_color_theme)
		onSharedPreferenceChanged(default, key)
		// Ranges: focus 1–120 min, long break 1–60, short break 1–30, daily blocks 1–30, daily
		// minutes 1–1080 (18 hours).
		bindNumberPref(R.string.preferences_key_focused_time_length, 1, 120, R.string.preferences_time_length_minutes)
		bindNumberPref(R.string.preferences_key_long_break_length, 1, 60, R.string.preferences_time_length_minutes)
		bindNumberPref(R.string.preferences_key_short_break_length, 1, 30, R.string.preferences_time_length_minutes)
		bindNumberPref(R.string.preferences_key_goal_daily_blocks, 1, 30, R.string.preferences_number_of_blocks)
		bindNumberPref(R.string.preferences_key_goal_daily_minutes, 1, 18 * 60, R.string.preferences_number_of_minutes)
		val context = requireContext()
		// Both volume preferences get this fragment as the callback; its onValueChanged stores the
		// chosen level.
		val endVolumePref = context.getString(R.string.preferences_key_sound_at_the_end_of_the_session_volume_level)
		bindVolumePref(context, endVolumePref).onPreferenceClickListener = VolumePreferenceClickListener(
				endVolumePref, context, this)
		val startVolumePref = context.getString(R.string.preferences_key_sound_at_the_beginning_of_the_session_volume_level)
		bindVolumePref(context, startVolumePref).onPreferenceClickListener = VolumePreferenceClickListener(
				startVolumePref, context, this)
		sessionEndSoundPref = findPreferenceByKeyRes(R.string.preferences_key_sound_at_the_end_of_the_session)
		sessionEndVolumePref =
				findPreferenceByKeyRes(R.string.preferences_key_sound_at_the_end_of_the_session_volume_level)
		// Needs both end-of-session fields assigned just above, because it dereferences them.
		updateEndSoundSummary()
		sessionEndSoundPref!!.onPreferenceClickListener = CallbackAdapter(this)
		sessionStartSoundPref = findPreferenceByKeyRes(R.string.preferences_key_sound_at_the_beginning_of_the_session)
		sessionStartVolumePref = findPreferenceByKeyRes(
				R.string.preferences_key_sound_at_the_beginning_of_the_session_volume_level)
		updateStartSoundSummary()
		sessionStartSoundPref!!.onPreferenceClickListener = UploadCallbackAdapter(this)
		val editTags = findPreferenceByKeyRes(R.string.preferences_key_tags_and_projects)
		editTags.intent = Intent(this.context, TagsEditActivity::class.java)
		bindOfficeHourPref(R.string.preferences_key_office_hours_from, false)
		bindOfficeHourPref(R.string.preferences_key_office_hours_to, true)
		bindOfficeHourPref(R.string.preferences_key_office_hours_auto_scroll_to, false)
		// The observer is tied to the host activity's lifecycle, not the fragment's view, and gets
		// the billing loading state.
		BaseBillingViewModel.getInstance(requireActivity()).loading.observe(requireActivity(), PreferencesObserver(this))
		initializing = false
	}

	// Writes a default for each listed key that has no stored value. The default's runtime type
	// picks the put call: Float and Boolean go straight to the editor, and String goes through
	// putStringPreference. Any other type, Int included, throws AssertionError.
	override fun setUpPreferences() {
		val context: Context = requireContext()
		val prefKeys: IntArray = intArrayOf(
				R.string.preferences_key_first_day_of_week,
		)
		for (resId in prefKeys) {
			val prefKey = context.getString(resId)
			if (!getDefaultPreferences(context).contains(prefKey)) {
				when (val theDefault = getDefaultValue(context, prefKey)) {
					is Float -> {
						getDefaultPreferences(context).edit().putFloat(context.getString(resId), theDefault).apply()
					}
					is Boolean -> {
						getDefaultPreferences(context).edit().putBoolean(context.getString(resId), theDefault).apply()
					}
					is String -> {
						putStringPreference(context, resId, theDefault)
					}
					else -> {
						throw AssertionError("Unexpected default type: " + theDefault.javaClass)
					}
				}
			}
		}
	}

	// Returns newGoal only when keyId is the goal being selected, and otherwise the stored value
	// of goalToSelectId. For example, keyId = blocks and goalToSelectId = minutes returns the
	// stored minutes.
	fun selectValue(keyId: Int, goalToSelectId: Int, newGoal: Int): Int {
		return if (keyId != goalToSelectId) {
			getIntPreference(requireContext(), goalToSelectId)
		} else {
			newGoal
		}
	}

	// Always stores the entry value. The custom path is written only when it is non-null, so an
	// earlier path is kept otherwise. Only the two session-sound keys get their summary refreshed;
	// any other resId is just stored.
	override fun onSoundSelected(resId: Int, entryValue: String,
	                             soundFileNameWithAbsolutePath: String?)
	{
		putStringPreference(requireContext(), resId, entryValue)
		if (resId == R.string.preferences_key_sound_at_the_end_of_the_session) {
			if (soundFileNameWithAbsolutePath != null) {
				putStringPreference(requireContext(),
						R.string.preferences_key_sound_at_the_end_of_the_session_custom_sound_path,
						soundFileNameWithAbsolutePath)
			}
			updateEndSoundSummary()
		}
		if (resId == R.string.preferences_key_sound_at_the_beginning_of_the_session) {
			if (soundFileNameWithAbsolutePath != null) {
				putStringPreference(requireContext(),
						R.string.preferences_key_sound_at_the_beginning_of_the_session_custom_sound_path,
						soundFileNameWithAbsolutePath)
			}
			updateStartSoundSummary()
		}
	}

	// After set-up, every change sets RESULT_OK on the host activity, so the activity returns that
	// result when it finishes.
	override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
		super.onSharedPreferenceChanged(sharedPreferences, key)
		if (!initializing) {
			Timber.i("XXX: Setting activity result to OK because of %s", key)
			requireActivity().setResult(Activity.RESULT_OK)
		}
	}

	override fun onStart() {
		super.onStart()
		// settingsRef stays null unless the activity implements AppSettingsProvider, and
		// Firebase updates are skipped then. keepSynced keeps the "appSettings/<key>" node cached
		// locally.
		if (activity is AppSettingsProvider) {
			settingsKey = (activity as AppSettingsProvider).settingsKey()
			settingsRef = FirebaseDatabase.getInstance().getReference(
					"appSettings/$settingsKey")
			settingsRef!!.keepSynced(true)
		} else {
			Timber.w("Calling activity is not instance of %s",
					AppSettingsProvider::class.java.name)
		}
	}

	// Implemented by the host activity to give the key that onStart places after "appSettings/" in
	// the database path.
	interface AppSettingsProvider {
		fun settingsKey(): String
	}

	companion object {
		const val DEFAULT_VALUE = 0
	}
}
