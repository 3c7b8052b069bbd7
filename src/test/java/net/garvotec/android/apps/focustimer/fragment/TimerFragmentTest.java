/*
 * Drives the timer tab of a signed-in MainActivity under Robolectric and checks what reaches the
 * database, the alarm manager, the started services and the views. Each test seeds nodes with
 * write, acts through the floating button, the session type buttons, dialogs or tag chips, and
 * reads back the currentSession, sessions and appSettings nodes. Robolectric does not run the
 * app's services by itself: drainStartedServices collects the intents the app started, and
 * startFinishService runs the finish service on one of them, so archived results can only be read
 * after that call. Time moves through the main looper's idleFor, which also moves the ShadowSystem
 * clock that timestamps are compared against.
 */
package net.garvotec.android.apps.focustimer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.garvotec.android.apps.focustimer.service.TimerTestSupport.drainStartedServices;
import static net.garvotec.android.apps.focustimer.AppStarter.click;
import static net.garvotec.android.apps.focustimer.AppStarter.read;
import static net.garvotec.android.apps.focustimer.service.TimerTestSupport.startFinishService;
import static net.garvotec.android.apps.focustimer.AppStarter.write;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.google.firebase.database.DataSnapshot;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;

import app.focustimer.core.PreferencesHelper;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagPickerDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;
import net.garvotec.android.apps.focustimer.service.FocusProgressService;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;
import net.garvotec.android.apps.focustimer.view.ChipView;

/** The app's classes are instrumented so their clock is Robolectric's, moved on by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"net.garvotec", "app", "tickers"})
public class TimerFragmentTest {

    // Fixed tag ids, used as map keys under tags, the default_*_tags settings and a session's
    // tags, with the label as the value.
    static final String TAG_UUID = "0f8fad5b-d9cb-469f-a165-70867728950e";
    static final String OTHER_UUID = "7c9e6679-7425-40de-944b-e07fc1f90ae7";

    @Test
    public void focusSessionStartedFromTheTabIsArchivedFinishedWithItsTagsWhenTheAlarmFires() {
        MainActivity activity = AppStarter.startSignedIn().get();
        String uid = AppStarter.uid();
        // Seeds the focus defaults before the start, so the session begun by the next click
        // carries this tag map, which is asserted after archiving.
        write("appSettings/" + uid + "/default_work_tags", Collections.singletonMap(TAG_UUID, "Deep work"));
        click(activity.findViewById(R.id.fragment_timer_fab));

        // The alarm's PendingIntent is the only route from the start to the finish service here,
        // so its absence fails the test before anything is read.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("a finish alarm is set", alarm);
        // Android delivers the alarm's PendingIntent: its service intent starts the service.
        startFinishService(shadowOf(alarm.operation).getSavedIntent());

        // Exactly one child means the finish service archived the session once under the user's
        // sessions node.
        DataSnapshot sessions = read("sessions/" + uid);
        assertEquals(1, sessions.getChildrenCount());
        DataSnapshot archived = sessions.getChildren().iterator().next();
        assertEquals("FINISHED", archived.child("state").getValue());
        assertEquals("Deep work", archived.child("tags/" + TAG_UUID).getValue());
        // The current node is updated to FINISHED rather than removed.
        assertEquals("FINISHED", read("currentSession/" + uid + "/state").getValue());
    }

    @Test
    public void stopAbortsACountdownAndFinishesAStopwatchThroughTheService() {
        // Stored before the activity starts so the tab reads 40 on creation; the break lengths are
        // not set, and their buttons show 5 and 30.
        PreferencesHelper.putIntPreference(RuntimeEnvironment.getApplication(), R.string.preferences_key_focused_time_length, 40);
        MainActivity activity = AppStarter.startSignedIn().get();
        String uid = AppStarter.uid();
        TimerFragment fragment = timerFragment(activity);
        assertEquals("40 min", fragment.mSessionTypeSelectionBtnFocus.mDuration.getText().toString());
        assertEquals("5 min", fragment.mSessionTypeSelectionBtnShortBreak.mDuration.getText().toString());
        assertEquals("30 min", fragment.mSessionTypeSelectionBtnLongBreak.mDuration.getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Drops intents started while the activity came up, so get(0) after the click is the
        // countdown intent.
        drainStartedServices();

        click(activity.findViewById(R.id.fragment_timer_fab));
        Session started = read("currentSession/" + uid).getValue(Session.class);
        assertEquals(SessionState.STARTED, started.getState());
        assertEquals(SessionType.WORK, started.getSessionTypeEx());
        assertEquals("ANDROID", started.getOrigin());
        // 40 minutes is 2,400,000 ms, so the preference is applied in minutes.
        assertEquals(40 * 60000L, started.getDeadline() - started.getStartedAt());
        assertEquals(Boolean.TRUE, read("appSettings/" + uid + "/supportCountUpSessions").getValue());
        // The finish alarm fires at the deadline itself.
        assertEquals(started.getDeadline(), alarms.peekNextScheduledAlarm().triggerAtTime);
        Intent progress = drainStartedServices().get(0);
        assertEquals(FocusProgressService.ACTION_START_COUNTDOWN, progress.getAction());
        assertEquals(started.getDeadline(), progress.getLongExtra(FocusProgressService.EXTRA_DEADLINE, 0));

        // Ten minutes pass; running tickTask directly refreshes the label, which should show
        // deadline minus now, about 30 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        fragment.tickTask.run();
        AppStarter.idle();
        long now = ShadowSystem.currentTimeMillis();
        assertEquals(DataFormatter.formatDuration(started.getDeadline() - now), fragment.mElapsedTime.getText().toString());

        // A click while a countdown runs stops it: the alarm is cancelled and the session is
        // archived ABORTED at once, with no finish service needed.
        click(activity.findViewById(R.id.fragment_timer_fab));
        assertTrue("the finish alarm is cancelled", alarms.getScheduledAlarms().isEmpty());
        Session aborted = read("sessions/" + uid + "/" + started.getUuid()).getValue(Session.class);
        assertEquals(SessionState.ABORTED, aborted.getState());
        // No time passes between reading now and the click, so finishedAt equals it exactly.
        assertEquals(now, aborted.getFinishedAt());
        assertEquals(SessionState.ABORTED, read("currentSession/" + uid).getValue(Session.class).getState());
        // After an abort the label keeps the remaining time instead of resetting.
        assertEquals(DataFormatter.formatDuration(started.getDeadline() - now), fragment.mElapsedTime.getText().toString());

        // After the abort the fab is clicked once before the stopwatch type is chosen, then once
        // more to start it.
        click(activity.findViewById(R.id.fragment_timer_fab));
        click(activity.findViewById(R.id.session_type_selection_btn_stop_watch));
        click(activity.findViewById(R.id.fragment_timer_fab));
        // A stopwatch has no deadline, so nothing is scheduled.
        assertTrue("a stopwatch has no finish alarm", alarms.getScheduledAlarms().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Drops the stopwatch's start intents so the first intent after the stop click is the
        // finish service.
        drainStartedServices();
        now = ShadowSystem.currentTimeMillis();
        click(activity.findViewById(R.id.fragment_timer_fab));
        // Unlike the countdown abort, stopping a stopwatch goes through FocusPeriodFinishService,
        // so its state is only FINISHED after startFinishService.
        Intent finish = drainStartedServices().get(0);
        assertEquals(FocusPeriodFinishService.class.getName(), finish.getComponent().getClassName());
        startFinishService(finish);
        Session stopwatch = read("currentSession/" + uid).getValue(Session.class);
        assertEquals(SessionState.FINISHED, stopwatch.getState());
        assertEquals(SessionType.STOPWATCH, read("sessions/" + uid + "/" + stopwatch.getUuid()).getValue(Session.class).getSessionTypeEx());
        assertEquals(now, stopwatch.getFinishedAt());
        // Finishing also stops the progress service's countdown, and the label resets to 0:00.
        assertEquals(FocusProgressService.ACTION_STOP_COUNTDOWN, drainStartedServices().get(0).getAction());
        assertEquals("0:00", fragment.mElapsedTime.getText().toString());
    }

    @Test
    public void overdueSessionIsMarkedFinishedOrAbortedFromTheDialog() {
        MainActivity activity = AppStarter.startSignedIn().get();
        String uid = AppStarter.uid();
        // Moves the clock an hour on, so a start 30 minutes back and a deadline 5 minutes back are
        // both past times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // Runs once per button: positive must archive FINISHED, negative ABORTED.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Session overdue = new Session();
            overdue.setUuid(UUID.randomUUID().toString());
            overdue.setState(SessionState.STARTED);
            overdue.setStartedAt(ShadowSystem.currentTimeMillis() - 30 * 60000L);
            overdue.setDeadline(ShadowSystem.currentTimeMillis() - 5 * 60000L);
            overdue.setSessionTypeEx(SessionType.LONG_BREAK);
            // A STARTED session whose deadline has passed, written to the current node, makes the
            // tab show the dialog read next.
            write("currentSession/" + uid, overdue);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Drained before the click so get(0) is the finish intent that the button starts.
            drainStartedServices();
            click(dialog.getButton(button));
            startFinishService(drainStartedServices().get(0));
            Session archived = read("sessions/" + uid + "/" + overdue.getUuid()).getValue(Session.class);
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? SessionState.FINISHED : SessionState.ABORTED, archived.getState());
            // In both branches finishedAt is the deadline, not the click time.
            assertEquals(overdue.getDeadline(), archived.getFinishedAt());
        }
    }

    @Test
    public void defaultTagsPerTypeAndTheRunningSessionsTagsAreEditedApart() {
        MainActivity activity = AppStarter.startSignedIn().get();
        String uid = AppStarter.uid();
        TimerFragment fragment = timerFragment(activity);
        write("tags/" + uid + "/" + TAG_UUID, tag(TAG_UUID, "Deep work"));
        write("tags/" + uid + "/" + OTHER_UUID, tag(OTHER_UUID, "Reading"));
        write("appSettings/" + uid + "/default_work_tags", Collections.singletonMap(TAG_UUID, "Deep work"));

        // With short break selected, picking edits only default_short_break_tags; the work
        // defaults stay as seeded.
        click(activity.findViewById(R.id.session_type_selection_btn_short_break));
        pickTags(activity, fragment, OTHER_UUID);
        assertEquals(Collections.singletonMap(OTHER_UUID, "Reading"), read("appSettings/" + uid + "/default_short_break_tags").getValue());
        assertEquals(Collections.singletonMap(TAG_UUID, "Deep work"), read("appSettings/" + uid + "/default_work_tags").getValue());

        // Starting copies the short-break defaults into the session's tags.
        click(activity.findViewById(R.id.fragment_timer_fab));
        assertEquals(Collections.singletonMap(OTHER_UUID, "Reading"), read("currentSession/" + uid + "/tags").getValue());
        // While a session runs, the picker edits the session's tags and leaves the defaults alone.
        pickTags(activity, fragment, TAG_UUID);
        Map<String, String> both = new HashMap<>();
        both.put(TAG_UUID, "Deep work");
        both.put(OTHER_UUID, "Reading");
        assertEquals(both, read("currentSession/" + uid + "/tags").getValue());
        assertEquals(Collections.singletonMap(OTHER_UUID, "Reading"), read("appSettings/" + uid + "/default_short_break_tags").getValue());

        // Removing a chip while running removes the tag from the session only.
        removeChip(fragment, OTHER_UUID);
        assertEquals(Collections.singletonMap(TAG_UUID, "Deep work"), read("currentSession/" + uid + "/tags").getValue());
        // Stop, then the extra click back to idle, before selecting focus again.
        click(activity.findViewById(R.id.fragment_timer_fab));
        click(activity.findViewById(R.id.fragment_timer_fab));
        click(activity.findViewById(R.id.session_type_selection_btn_focus));
        removeChip(fragment, TAG_UUID);
        // Removing the last work default leaves no node (null), not an empty map.
        assertEquals(null, read("appSettings/" + uid + "/default_work_tags").getValue());
    }

    @Test
    public void startSoundPlaysAtTheStartVolumeAndVibrationVibrates() {
        // Every media source reports a 1000 ms duration with no preparation delay, so the start
        // sound can play and end within the 3 s idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = AppStarter.startSignedIn().get();
        TimerFragment fragment = timerFragment(activity);
        // Preferences are set after the activity starts; the assertions show they are read at
        // click time.
        PreferencesHelper.putStringPreference(activity, R.string.preferences_key_sound_at_the_beginning_of_the_session, "BOXING_BELL");
        PreferencesHelper.putIntPreference(activity, R.string.preferences_key_sound_at_the_beginning_of_the_session_volume_level, 20);
        // The end volume is set to 80 so that the start level of 20 is seen to be the one applied.
        PreferencesHelper.putIntPreference(activity, R.string.preferences_key_sound_at_the_end_of_the_session_volume_level, 80);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        click(activity.findViewById(R.id.fragment_timer_fab));
        assertEquals(R.raw.boxing_bell, shadowOf(fragment.mediaPlayer).getSourceResId());
        assertTrue(fragment.mediaPlayer.isPlaying());
        // Integer percent of the stream's maximum; with a maximum of 15 it would be 15 * 20 / 100
        // = 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 20 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the sound ends, the earlier volume of 7 is restored.
        assertEquals("the volume is put back", 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Stop and return to idle, then restart with vibration chosen instead of a sound.
        click(activity.findViewById(R.id.fragment_timer_fab));
        click(activity.findViewById(R.id.fragment_timer_fab));
        PreferencesHelper.putStringPreference(activity, R.string.preferences_key_sound_at_the_beginning_of_the_session, "VIBRATION");
        click(activity.findViewById(R.id.fragment_timer_fab));
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    // Casts whatever fragment fills the content container, so it fails if another screen is shown.
    static TimerFragment timerFragment(MainActivity activity) {
        return (TimerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
    }

    // Type "T" places the tag in the picker's tag list rather than its project list.
    static Tag tag(String uuid, String label) {
        Tag tag = new Tag();
        tag.setUuid(uuid);
        tag.setLabel(label);
        tag.setType("T");
        tag.setColor(0xff336699);
        return tag;
    }

    /** Opens the picker from the tab's pick chip, toggles the chip of the tag, and confirms. */
    static void pickTags(MainActivity activity, TimerFragment fragment, String uuid) {
        // Clicking a chip toggles it, so a tag that is already selected is deselected; callers
        // pass one they want flipped.
        fragment.mTagsView.findViewById(R.id.tags_view_pick_button).performClick();
        // Lets the picker dialog show before its chips are searched.
        AppStarter.idle();
        TagPickerDialogFragment picker = (TagPickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TagPickerDialogFragment.FRAGMENT_TAG);
        // Children without a Tag as their view tag, such as the new-tag chip, are skipped.
        for (int i = 0; i < picker.mTagsContainer.getChildCount(); i++) {
            View chip = picker.mTagsContainer.getChildAt(i);
            if (chip.getTag() instanceof Tag && uuid.equals(((Tag) chip.getTag()).getUuid())) {
                chip.performClick();
            }
        }
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed selection reach the database before callers read it.
        AppStarter.idle();
    }

    // Clicks the chip's image view to remove the tag; throws when no chip matches, so a missing
    // chip fails the test instead of passing silently.
    static void removeChip(TimerFragment fragment, String uuid) {
        for (int i = 0; i < fragment.mTagsView.getChildCount(); i++) {
            View chip = fragment.mTagsView.getChildAt(i);
            if (chip.getTag() instanceof Tag && uuid.equals(((Tag) chip.getTag()).getUuid())) {
                ((ChipView) chip).mImageView.performClick();
                // Lets the removal reach the database before the caller reads it.
                AppStarter.idle();
                return;
            }
        }
        throw new AssertionError("no chip for " + uuid);
    }
}
