/*
 * Tests what happens when a session ends through the finish service. It covers the finished
 * notification, the chosen end sound or vibration played at its own volume, and a 45-second guard
 * against repeating the sound. It also checks that only the session still current is archived, and
 * that an abort cancels the countdown and the finish alarm. The helpers write a started session as
 * current for a fixed user, build a stop intent with createStopSessionIntent and run it through
 * startFinishService. They return the service so its player, vibrator and audio manager can be
 * inspected. Time moves through the main looper's idleFor, which the instrumented app code reads
 * as its clock, so the sound guard can be tested to the second.
 */
package net.garvotec.android.apps.focustimer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.garvotec.android.apps.focustimer.service.TimerTestSupport.drainStartedServices;
import static net.garvotec.android.apps.focustimer.AppStarter.read;
import static net.garvotec.android.apps.focustimer.service.TimerTestSupport.startFinishService;
import static net.garvotec.android.apps.focustimer.AppStarter.write;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import app.focustimer.core.PreferencesHelper;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;

/** The app's classes are instrumented so their clock is Robolectric's, moved on by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"net.garvotec", "app", "tickers"})
public class FocusPeriodFinishServiceTest {

    // The user that current sessions and archived sessions are written under; archived ones sit
    // below "sessions/" plus this id.
    static final String UID = "localUser1";

    final Application app = RuntimeEnvironment.getApplication();
    // Shadow of the notification manager, used to read posted notifications back by their ids.
    final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void finishNotifiesAndPlaysTheEndSoundAtItsVolumeAtMostOnceIn45Seconds() {
        // Every media source is given zero duration, so the shadow player can prepare any source,
        // real audio or not.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        PreferencesHelper.putStringPreference(app, R.string.preferences_key_sound_at_the_end_of_the_session, "DOOR_BELL");
        PreferencesHelper.putIntPreference(app, R.string.preferences_key_sound_at_the_end_of_the_session_volume_level, 80);
        // The beginning volume is set to a different level, so the volume check below shows the
        // end sound uses its own 80 and not 20.
        PreferencesHelper.putIntPreference(app, R.string.preferences_key_sound_at_the_beginning_of_the_session_volume_level, 20);
        // Moves the clock an hour on before the first finish, well beyond the 45-second window of
        // any earlier sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));

        // A short break's finish shows the break-finished text.
        FocusPeriodFinishService service = finish(SessionType.SHORT_BREAK, true);
        Notification finished = notifications.getNotification(R.id.session_finished_notification_id);
        assertEquals(app.getString(R.string.timer_fragment_state_break_finished), finished.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_alarm_white_24dp, finished.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(finished.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(2131623937, shadowOf(service.mMediaPlayer).getSourceResId());
        assertTrue(played(service));
        AudioManager audio = service.mAudioManager;
        // The music stream is set to 80 percent of its maximum with integer division; a maximum of
        // 15 gives 15 * 80 / 100 = 12.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Finishing also starts the stats recalculation; draining empties the recorded starts.
        assertTrue(drainStartedServices().stream().anyMatch(i -> StatsReCalculationService.class.getName().equals(i.getComponent().getClassName())));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds after the first sound is inside the window: the player is created but
        // stays prepared.
        assertFalse("30 s later: no sound", played(finish(SessionType.WORK, true)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Sixteen more seconds is 46 s after the first sound. The suppressed finish at 30 s did
        // not restart the window; otherwise 16 s would still be inside it.
        assertTrue("46 s later: the sound", played(finish(SessionType.WORK, true)));
    }

    @Test
    public void endSoundChoiceVibratesOrPlaysACustomFileAndAnUnreadableFileIsNotified() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        PreferencesHelper.putStringPreference(app, R.string.preferences_key_sound_at_the_end_of_the_session, "VIBRATION");
        // With VIBRATION chosen, no player is created and the vibrator runs instead.
        FocusPeriodFinishService service = finish(SessionType.WORK, true);
        assertNull(service.mMediaPlayer);
        assertTrue(shadowOf(service.mVibrator).isVibrating());

        PreferencesHelper.putStringPreference(app, R.string.preferences_key_sound_at_the_end_of_the_session, "CUSTOM");
        // The file does not exist yet, so CUSTOM cannot read it. The finish then creates no player
        // and posts a notification naming the absolute path.
        File missing = new File(app.getFilesDir(), "missing.mp3");
        PreferencesHelper.putStringPreference(app, R.string.preferences_key_sound_at_the_end_of_the_session_custom_sound_path, missing.getPath());
        assertNull(finish(SessionType.WORK, true).mMediaPlayer);
        assertEquals(app.getString(R.string.focus_period_finish_service_unable_to_read_file, missing.getAbsoluteFile()),
                notifications.getNotification(R.id.file_not_accessible).extras.getString(Notification.EXTRA_TEXT));

        // createNewFile returns true only if the file was absent. An empty file is enough, since
        // the media info provider accepts any source.
        assertTrue(missing.createNewFile());
        // A minute on, beyond the 45-second window counted from this test's earlier finishes, so
        // this finish may sound again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        service = finish(SessionType.WORK, true);
        assertEquals(Uri.fromFile(missing), shadowOf(service.mMediaPlayer).getSourceUri());
        assertTrue(played(service));
    }

    @Test
    public void onlyTheCurrentSessionIsArchivedAndAnAbortStopsTheCountdown() {
        // The stop names a fresh uuid while another session is current, so nothing may be
        // archived.
        finish(SessionType.WORK, false);
        assertNull("another session is current: nothing archived", read("sessions/" + UID).getValue());
        // Clears the services that finish started, so the check below reads only the abort's own
        // start.
        drainStartedServices();
        String uuid = current(SessionType.LONG_BREAK);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Schedules the finish alarm as the timer screen does, with the same times as current(),
        // so the abort can be shown to cancel it.
        TimerFragment.scheduleFinishAlarm(app, alarmManager, uuid, UID, 1000, 2000, SessionType.LONG_BREAK);
        startFinishService(FocusPeriodFinishService.createStopSessionIntent(app, UID, uuid, SessionType.LONG_BREAK, SessionState.ABORTED, 1000, 2000, false));
        assertEquals(SessionState.ABORTED, read("sessions/" + UID + "/" + uuid).getValue(Session.class).getState());
        // The first service started after the abort is the progress service's stop-countdown
        // action.
        assertEquals(FocusProgressService.ACTION_STOP_COUNTDOWN, drainStartedServices().get(0).getAction());
        assertTrue("the finish alarm is cancelled", shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    /** The service's end sound was started. */
    static boolean played(FocusPeriodFinishService service) {
        // Any state other than PREPARED counts as the player having been started.
        return shadowOf(service.mMediaPlayer).getState() != ShadowMediaPlayer.State.PREPARED;
    }

    /** Writes a started session of the type as the current one and returns its uuid. */
    static String current(SessionType type) {
        // Each call replaces the current session with a new uuid. Its times are always 1000 and
        // 2000.
        Session session = new Session();
        session.setUuid(UUID.randomUUID().toString());
        session.setState(SessionState.STARTED);
        session.setStartedAt(1000);
        session.setDeadline(2000);
        session.setSessionTypeEx(type);
        write("currentSession/" + UID, session);
        return session.getUuid();
    }

    /** The finish alarm's intent for a session of the type, handled now. */
    static FocusPeriodFinishService finish(SessionType type, boolean isCurrent) {
        String uuid = current(type);
        // When isCurrent is false, the stop intent names a fresh uuid that differs from the stored
        // current one.
        uuid = isCurrent ? uuid : UUID.randomUUID().toString();
        // The stop reports a session that ran from one second ago to the test clock's now.
        long now = ShadowSystem.currentTimeMillis();
        return startFinishService(FocusPeriodFinishService.createStopSessionIntent(RuntimeEnvironment.getApplication(), UID, uuid, type, SessionState.FINISHED, now - 1000, now, false));
    }
}
