/*
 * Tests SettingsActivity as a user reaches it. openSettings signs in once, clicks the settings
 * menu item on the main screen and builds the settings activity from the intent captured there,
 * pausing and stopping the main screen around it. leaveSettings hands the settings result back and
 * resumes the main screen. Tests change preferences through their real dialogs, then read back the
 * stored value, the preference summary and, where relevant, the user's appSettings node in the
 * database.
 */
package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.dialogs.NumberInputFragment;
import app.focustimer.core.EditionManager;
import app.focustimer.core.PreferencesHelper;
import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.PercentPickerDialog;
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set on the first openSettings call and reused afterwards. The settings controller and
     * activity are replaced on every open.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private SettingsActivity settings;
    private ActivityController<SettingsActivity> controller;

    /** Signs in and opens the settings from the main menu; the main screen pauses meanwhile. */
    private PreferencesFragment openSettings() {
        // Only the first call signs in, so a test can open the settings a second time on the same
        // main screen.
        if (mainController == null) {
            mainController = AppStarter.startSignedIn();
            main = mainController.get();
            // The edition is a process-wide singleton: start from the free edition, as a new install does.
            EditionManager.getInstance(main).updateFromPurchases(Collections.emptySet());
        }
        // Request code 6819 is the one the main screen uses when it starts the settings for a
        // result.
        shadowOf(main).clickMenuItem(R.id.activity_main_menu_settings);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6819, request.requestCode);
        // The main screen is paused before the settings activity is set up and stopped afterwards,
        // the order Android uses when one activity covers another.
        mainController.pause();
        controller = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
        mainController.stop();
        AppStarter.idle();
        // Clears the settings start, so a later getNextStartedActivity on the main screen sees
        // only a restart.
        shadowOf(main).clearNextStartedActivities();
        settings = controller.get();
        return (PreferencesFragment) settings.getSupportFragmentManager().findFragmentById(R.id.activity_preferences_fragment);
    }

    private static Preference pref(PreferencesFragment fragment, int keyRes) {
        return fragment.findPreferenceByKeyRes(keyRes);
    }

    /** Clicks the preference and returns the dialog fragment it opened under {@code tag}. */
    private static DialogFragment click(PreferencesFragment fragment, int keyRes, String tag) {
        pref(fragment, keyRes).performClick();
        AppStarter.idle();
        // Looks the dialog up by tag after idling; a missing dialog returns null, and the caller
        // then fails.
        return (DialogFragment) fragment.requireActivity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static AlertDialog clickForDialog(PreferencesFragment fragment, int keyRes, String tag) {
        return (AlertDialog) click(fragment, keyRes, tag).getDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
    }

    private int storedInt(int keyRes) {
        return PreferencesHelper.getIntPreference(settings, keyRes);
    }

    /** Leaves the settings: the main screen gets their result and comes back. */
    private void leaveSettings() {
        // The result goes back with the code the settings activity set and no data. The main
        // screen resumes before the settings activity is destroyed.
        controller.pause();
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        mainController.restart().resume();
        controller.stop().destroy();
        AppStarter.idle();
    }

    @Test
    public void focusLengthSetThroughItsDialogIsStoredAndSentToFirebase() {
        PreferencesFragment fragment = openSettings();
        AlertDialog dialog = clickForDialog(fragment, R.string.preferences_key_focused_time_length, NumberInputFragment.TAG);
        ((EditText) dialog.findViewById(R.id.numberInput)).setText("40");
        ok(dialog);
        assertEquals(40, storedInt(R.string.preferences_key_focused_time_length));
        assertEquals("40 min", pref(fragment, R.string.preferences_key_focused_time_length).getSummary());
        assertEquals(40L, AppStarter.read("appSettings/" + AppStarter.uid() + "/focusedTimeLength").getValue());
    }

    @Test
    public void numberDialogsAcceptOnlyTheirRangeAndOnlyLengthsReachFirebase() {
        PreferencesFragment fragment = openSettings();
        // Expected database node: a copy of the current node with the three length maxima
        // overlaid. The final equality proves that the goal dialogs write nothing to the database.
        Map<Object, Object> appSettings = new HashMap<>((Map<?, ?>) AppStarter.read("appSettings/" + AppStarter.uid()).getValue());
        appSettings.putAll(Map.of("focusedTimeLength", 120L, "shortBreakLength", 30L, "longBreakLength", 60L));
        // Each row pairs a preference key with its largest accepted value, for example 18 * 60 =
        // 1080 daily goal minutes.
        int[][] ranges = {
                {R.string.preferences_key_focused_time_length, 120},
                {R.string.preferences_key_short_break_length, 30},
                {R.string.preferences_key_long_break_length, 60},
                {R.string.preferences_key_goal_daily_blocks, 30},
                {R.string.preferences_key_goal_daily_minutes, 18 * 60}};
        for (int[] range : ranges) {
            AlertDialog dialog = clickForDialog(fragment, range[0], NumberInputFragment.TAG);
            EditText input = dialog.findViewById(R.id.numberInput);
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // 0, empty text and max + 1 must all disable OK, while 1 and max enable it, so the
            // accepted range is 1 to max inclusive. For the short break that is 31 refused and 30
            // accepted.
            for (String text : new String[] {"0", "", String.valueOf(range[1] + 1)}) {
                input.setText(text);
                assertFalse(text + " for " + fragment.getString(range[0]), okButton.isEnabled());
            }
            input.setText("1");
            assertTrue(okButton.isEnabled());
            input.setText(String.valueOf(range[1]));
            assertTrue(okButton.isEnabled());
            ok(dialog);
            // Confirming at the maximum stores that maximum, which is what the expected database
            // map assumes for the three lengths.
            assertEquals(range[1], storedInt(range[0]));
        }
        assertEquals(appSettings, AppStarter.read("appSettings/" + AppStarter.uid()).getValue());
    }

    /** Picks {@code hour} in the office-hours time picker that a click on the preference opens. */
    private static void pickHour(PreferencesFragment fragment, int keyRes, int hour) {
        // The time picker dialog fragment is registered under its class name as the tag.
        TimePickerDialog picker = (TimePickerDialog) click(fragment, keyRes, TimePickerDialog.class.getName());
        ((RadialPickerLayout) picker.getView().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour));
        picker.getView().findViewById(R.id.mdtp_ok).performClick();
        AppStarter.idle();
    }

    @Test
    public void officeHoursKeepTheScrollHourInsideAndEndAtMidnight() {
        PreferencesFragment fragment = openSettings();
        // 6 to 21, scrolled to 8: a start after the scroll hour is refused with a message
        pickHour(fragment, R.string.preferences_key_office_hours_from, 9);
        // The refusal is the latest dialog, and the stored start stays at 6.
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals(6, storedInt(R.string.preferences_key_office_hours_from));
        refusal.dismiss();
        // so is an end before the start
        pickHour(fragment, R.string.preferences_key_office_hours_to, 5);
        // A new refusal dialog appears, distinct from the dismissed one, and the stored end stays
        // 21.
        assertNotSame(refusal, ShadowDialog.getLatestDialog());
        assertEquals(21, storedInt(R.string.preferences_key_office_hours_to));
        ShadowDialog.getLatestDialog().dismiss();
        // an end at 0:00 is midnight at the end of the day
        pickHour(fragment, R.string.preferences_key_office_hours_to, 0);
        // Picking 0 for the end stores 24, and the summary is the hour label formatted for 24.
        assertEquals(24, storedInt(R.string.preferences_key_office_hours_to));
        assertEquals(DataFormatter.formatHourLabel(settings, 24, true),
                pref(fragment, R.string.preferences_key_office_hours_to).getSummary());
        // With the end now at 24, a start of 7, before the scroll hour, is accepted.
        pickHour(fragment, R.string.preferences_key_office_hours_from, 7);
        assertEquals(7, storedInt(R.string.preferences_key_office_hours_from));
    }

    @Test
    public void anyChangeMakesTheMainScreenRestartAndNoneLeavesIt() {
        openSettings();
        leaveSettings();
        assertFalse(main.isFinishing());
        PreferencesFragment fragment = openSettings();
        // The list preference opens through the androidx dialog tag. Item 1 stores "SUNDAY" with
        // summary "Sunday".
        click(fragment, R.string.preferences_key_first_day_of_week, "androidx.preference.PreferenceFragment.DIALOG");
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AppStarter.idle();
        assertEquals("SUNDAY", PreferencesHelper.getStringPreference(settings, R.string.preferences_key_first_day_of_week));
        assertEquals("Sunday", pref(fragment, R.string.preferences_key_first_day_of_week).getSummary());
        leaveSettings();
        // After a change the main screen finishes and starts itself again; after the unchanged
        // visit above it stayed.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageOrThemeChangeRecreatesTheScreenWhichStillReportsIt() {
        openSettings();
        // What the language list stores (shown below Android 7.1; the theme list holds one theme here)
        PreferencesHelper.getDefaultPreferences(settings).edit()
                .putString(settings.getString(R.string.preferences_key_forced_locales), "en").apply();
        // Idling for 10 ms lets the recreation run. A new activity instance must exist and must
        // still carry RESULT_OK for the main screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertNotSame(settings, controller.get());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void soundsAndVolumesArePickedAndCustomFilesNeedAPaidEdition() {
        PreferencesFragment fragment = openSettings();
        Preference endVolume = pref(fragment, R.string.preferences_key_sound_at_the_end_of_the_session_volume_level);
        AlertDialog volume = clickForDialog(fragment,
                R.string.preferences_key_sound_at_the_end_of_the_session_volume_level, PercentPickerDialog.TAG);
        ((DiscreteSeekBar) volume.findViewById(R.id.seekbar)).setProgress(75);
        ok(volume);
        assertEquals("75%", endVolume.getSummary());
        assertTrue(endVolume.isEnabled());
        SoundChoiceDialogFragment sounds = (SoundChoiceDialogFragment) click(fragment,
                R.string.preferences_key_sound_at_the_end_of_the_session, SoundChoiceDialogFragment.TAG);
        RadioGroup group = sounds.radioGroup;
        // The "No sound" option is found by its label rather than its position.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton option = (RadioButton) group.getChildAt(i);
            if (option.getText().toString().equals("No sound")) {
                option.performClick();
            }
        }
        ok((AlertDialog) sounds.getDialog());
        assertEquals("NO_SOUND", PreferencesHelper.getStringPreference(settings, R.string.preferences_key_sound_at_the_end_of_the_session));
        assertEquals("No sound", pref(fragment, R.string.preferences_key_sound_at_the_end_of_the_session).getSummary());
        // With no sound chosen, the matching volume preference is disabled.
        assertFalse(endVolume.isEnabled());
        // a stored custom sound whose file is gone checks no option, and OK keeps the setting
        PreferencesHelper.putStringPreference(settings, R.string.preferences_key_sound_at_the_end_of_the_session, "CUSTOM");
        sounds = (SoundChoiceDialogFragment) click(fragment,
                R.string.preferences_key_sound_at_the_end_of_the_session, SoundChoiceDialogFragment.TAG);
        // -1 means no radio button is checked for a custom sound whose file is missing.
        assertEquals(-1, sounds.radioGroup.getCheckedRadioButtonId());
        ok((AlertDialog) sounds.getDialog());
        assertEquals("CUSTOM", PreferencesHelper.getStringPreference(settings, R.string.preferences_key_sound_at_the_end_of_the_session));
        // adding a sound file goes through the paid check, which the free edition does not pass
        sounds = (SoundChoiceDialogFragment) click(fragment,
                R.string.preferences_key_sound_at_the_beginning_of_the_session, SoundChoiceDialogFragment.TAG);
        // In the free edition, adding a sound first shows a dialog; the upgrade activity only
        // starts after OK, with request code 4754.
        sounds.addSoundView.performClick();
        AppStarter.idle();
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        ok(upgrade);
        ShadowActivity.IntentForResult toUpgrade = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(UpgradeActivity.class.getName(), toUpgrade.intent.getComponent().getClassName());
        assertEquals(4754, toUpgrade.requestCode);
    }

    @Test
    public void freeEditionShowsAdsConsentAndTagsOpenTheirEditor() {
        PreferencesFragment fragment = openSettings();
        Preference ads = pref(fragment, R.string.preferences_key_preference_ads_type);
        // In the free edition the ads preference has a summary, and clicking it leaves the
        // activity with consent information.
        assertNotNull(ads.getSummary());
        ads.performClick();
        AppStarter.idle();
        assertNotNull(settings.getConsentInformation());
        pref(fragment, R.string.preferences_key_tags_and_projects).performClick();
        // The tags preference starts the tag editor activity directly, not for a result.
        assertEquals(TagsEditActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
