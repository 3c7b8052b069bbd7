/*
 * Finishes a focus session in the background. handleIntent rebuilds a Session from the extras
 * written by createStopSessionIntent and checks it, then hands the Firebase update of the current
 * session, the sessions list and the tags to a SessionFinishListener. An aborted session then has
 * its finish alarm cancelled and the progress service told to stop. A finished session posts a
 * notification and, at most once per 45 seconds, vibrates and plays the end sound at a preferred
 * volume before the old volume is restored. onCreate sets up the player, audio manager and
 * vibrator from preferences before any intent is handled, and onDestroy releases the player.
 */
package net.garvotec.android.apps.focustimer.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.focustimer.background.QueueingService;
import app.focustimer.background.SessionFinishListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.util2.CommonUtils;
import app.focustimer.core.PreferencesHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

import app.settings.VolumeRestoreRunnable;

import util2.Checks;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.model.SoundAtTheEndOfSession;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.utils.EnumUtils;

/**
 * Sends notification at the end of the session.
 */
public class FocusPeriodFinishService extends QueueingService {

    public static final String ACTION_STOP_SERVICE = "net.example.android.apps.focustimer.action.STOP_SERVICE";
    /**
     * Prefix shared by every extra key below, built from the class name so the keys are set apart
     * from extras used by other components.
     */
    private static final String EXTRA_ = FocusPeriodFinishService.class.getName() + ".extra.";
    public static final String EXTRA_SESSION_UUID = EXTRA_ + "SESSION_UUID";
    public static final String EXTRA_USER_UID = EXTRA_ + "USER_UID";
    public static final String EXTRA_SESSION_STATE = EXTRA_ + "STATE";
    public static final String EXTRA_SESSION_STARTED_AT = EXTRA_ + "STARTED_AT";
    public static final String EXTRA_SESSION_FINISHED_AT = EXTRA_ + "FINISHED_AT";
    public static final String EXTRA_SUPPRESS_NOTIFICATION = EXTRA_ + "SUPPRESS_NOTIFICATION";
    public static final String EXTRA_SESSION_TYPE = EXTRA_ + "SESSION_TYPE";

    /**
     * Timing pattern for Vibrator.vibrate: the first value is the delay before starting, and the
     * values after it alternate between on and off durations in milliseconds. handleIntent passes
     * -1 as the repeat index, so the pattern plays once.
     */
    public static final long[] VIBRATION_PATTERN = {
            0, 100, 200, 1000, 200, 100, 200, 100, 200, 1000, 200, 100, 200,
    };

    /**
     * Bound to the main looper, so the volume restore posted from handleIntent runs on the main
     * thread whichever thread handles the intent.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null when onCreate loads no sound, and handleIntent then skips playback and the volume
     * change.
     */
    public MediaPlayer mMediaPlayer;

    /**
     * Set only when a media player exists, so volumes are read and changed only when there is a
     * sound to play.
     */
    public AudioManager mAudioManager;

    public NotificationManager mNotificationManager;

    /**
     * Set only when the chosen sound vibrates; while it is null, handleIntent does not vibrate.
     */
    public Vibrator mVibrator;

    /**
     * Builds the intent that ends a session through this service, carrying user, session, type,
     * state and both timestamps. The session uuid is checked here only for states other than
     * FINISHED. A finishedAt of -1 tells handleIntent to use the time it runs, which is what
     * FocusProgressService passes for stopwatch sessions. suppressNotification skips the finish
     * notification, sound and vibration.
     */
    public static Intent createStopSessionIntent(@NonNull final Context context,
                                                 @NonNull final String userUid,
                                                 @NonNull final String sessionUuid,
                                                 @NonNull final SessionType sessionType,
                                                 @NonNull final SessionState state,
                                                 final long startedAt,
                                                 final long finishedAt,
                                                 final boolean suppressNotification) {
        final Intent result = new Intent(context, FocusPeriodFinishService.class);
        result.setAction(ACTION_STOP_SERVICE);
        Checks.requireUserId(userUid, "userUid");
        if (state != SessionState.FINISHED) {
            Checks.requireUuid(sessionUuid, "sessionUuid");
        }
        result.putExtra(EXTRA_SESSION_UUID, sessionUuid);
        result.putExtra(EXTRA_USER_UID, userUid);
        // Enums are written through EnumUtils so handleIntent can read them back with getEnumExtra
        // under the same keys.
        EnumUtils.putEnumExtra(result, EXTRA_SESSION_STATE, state);
        result.putExtra(EXTRA_SESSION_STARTED_AT, startedAt);
        result.putExtra(EXTRA_SESSION_FINISHED_AT, finishedAt);
        result.putExtra(EXTRA_SUPPRESS_NOTIFICATION, suppressNotification);
        EnumUtils.putEnumExtra(result, EXTRA_SESSION_TYPE, sessionType);
        Timber.d("Created stop intent for session id: %s/%s/%s/%s", sessionUuid,
                state, new Date(startedAt), new Date(finishedAt));
        return result;
    }

    /**
     * Converts data snapshot into set of unique tags
     *
     * @param dataSnapshot Snapshot holding tag labels keyed by tag uuid
     * @return Set of unique tags
     */
    public static Set<Tag> readTags(@NonNull final DataSnapshot dataSnapshot) {
        // Each child gives one tag: the child key becomes the uuid and its string value the label.
        // An empty snapshot yields an empty set.
        Set<Tag> result = new HashSet<>();
        for (DataSnapshot next : dataSnapshot.getChildren()) {
            final Tag tag = new Tag();
            tag.setUuid(next.getKey());
            tag.setLabel(next.getValue(String.class));
            result.add(tag);
        }
        return result;
    }

    /**
     * Runs for each queued intent. It logs and drops the session if Checks rejects it. Otherwise
     * it starts the Firebase update, and then either handles an abort or notifies the user of a
     * finished session.
     */
    @Override
    public void handleIntent(final Intent intent) {

        Timber.d("onHandleIntent.extras: %s", intent.getExtras());

        final String userUid = intent.getStringExtra(EXTRA_USER_UID);
        Checks.requireUserId(userUid, "userUid");
        final SessionState state = EnumUtils.getEnumExtra(intent, EXTRA_SESSION_STATE, SessionState.class);
        final SessionType sessionType = EnumUtils.getEnumExtra(intent, FocusPeriodFinishService.EXTRA_SESSION_TYPE, SessionType.class);
        final String sessionUuid = intent.getStringExtra(EXTRA_SESSION_UUID);
        Checks.requireUuid(sessionUuid, "sessionUuid");

        Timber.d("session uuid from intent: %s", sessionUuid);

        final Session session = new Session();
        session.setUuid(sessionUuid);
        session.setState(state);
        session.setStartedAt(intent.getLongExtra(EXTRA_SESSION_STARTED_AT, 0));
        // -1 is the marker FocusProgressService writes for stopwatch sessions. It is replaced with
        // the current time, so such a session ends when this intent is handled; both branches
        // store the result on the session.
        long finishedAt = intent.getLongExtra(EXTRA_SESSION_FINISHED_AT, -1);
        if (finishedAt == -1) {
            finishedAt = System.currentTimeMillis();
            session.setFinishedAt(finishedAt);
        } else {
            session.setFinishedAt(finishedAt);
        }
        session.setSessionTypeEx(sessionType);

        if (Checks.isInvalidSession(session)) {
            Timber.w("Attempt to archive invalid session: %s ", session);
        } else {
            // The three references are kept synced so their data stays in the local cache that the
            // listener's read is served from.
            final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            final DatabaseReference currentSessionRef = firebaseDatabase.getReference("currentSession/" + userUid);
            currentSessionRef.keepSynced(true);

            final DatabaseReference sessionsRef = firebaseDatabase.getReference("sessions/" + userUid);
            sessionsRef.keepSynced(true);

            final DatabaseReference tagsRef = currentSessionRef.child("tags");
            tagsRef.keepSynced(true);

            Timber.d("Marking session %s as finished", session);

            // The map holds the new state and finish time. It is passed, together with the session
            // and the three references, to the listener, which runs once, on the first read of the
            // current session value.
            final Map<String, Object> data = new HashMap<>();
            data.put("state", state);
            data.put("finishedAt", finishedAt);
            currentSessionRef.addListenerForSingleValueEvent(new SessionFinishListener(this, state, sessionUuid, finishedAt, currentSessionRef, data, session, sessionsRef, tagsRef));

            // An aborted session posts no notification. Its pending finish alarm is cancelled so
            // it cannot fire later, and the progress service is told to stop its countdown.
            if (state == SessionState.ABORTED) {
                // session was aborted
                final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                // The finish intent is rebuilt from the same user, session, start, deadline and
                // type, because AlarmManager cancels only an alarm whose intent matches.
                alarmManager.cancel(TimerFragment.createFinishIntentSafe(this,
                        userUid, session.getUuid(), session.getStartedAt(), session.getDeadline(), sessionType));

                final Intent stopCountdownIntent = FocusProgressService.createStopCountdownIntent(this);
                // From Android O a background service must be started with startForegroundService.
                // FocusProgressService calls startForeground as soon as it handles a command, as
                // that start requires.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(stopCountdownIntent);
                } else {
                    startService(stopCountdownIntent);
                }
            } else {
                // Suppression skips the notification, sound and vibration and goes straight to the
                // stopwatch check below.
                if (!intent.getBooleanExtra(FocusPeriodFinishService.EXTRA_SUPPRESS_NOTIFICATION, false)) {
                    // finished session
                    final Locale locale = CommonUtils.getLocale(this);
                    // On Android O and later, "session_start_end_2" must name an existing
                    // notification channel, or the notification is not shown.
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "session_start_end_2");
                    builder
                            .setContentTitle(CommonUtils.getStringForLocale(this, locale, R.string.app_name))
                            .setContentText(CommonUtils.getStringForLocale(this, locale, sessionType.finishedTextResId))
                            .setSmallIcon(2131230917);
                    builder.setContentIntent(
                            PendingIntent.getActivity(this, 0, MainActivity.createIntent(this, 1), PendingIntent.FLAG_IMMUTABLE));
                    builder.setWhen(System.currentTimeMillis());
                    final Notification notification = builder.build();
                    mNotificationManager.notify(R.id.session_finished_notification_id, notification);

                    // The last playback time is kept in this service's own preferences file, so it
                    // survives the service being recreated between intents.
                    final SharedPreferences sharedPreferences = getSharedPreferences("FocusPeriodFinishService", Context.MODE_PRIVATE);
                    long now = System.currentTimeMillis();
                    long lastTimeSoundPlayed = sharedPreferences.getLong("LAST_TIME_SOUND_PLAYED", 0);
                    // Sound and vibration run at most once per 45 seconds. Example: with the last
                    // playback at 100000 ms and now at 130000 ms, the limit is 85000; 100000 is
                    // not below it, so the else branch only logs. At now 150000 the limit is
                    // 105000 and playback runs. The time is saved before playing, so the window
                    // counts from the start of playback.
                    if (lastTimeSoundPlayed < now - 45_000L) {
                        Timber.d("Sound playback is within period:  %s, Now: %s", new Date(lastTimeSoundPlayed), new Date(now));
                        sharedPreferences.edit().putLong("LAST_TIME_SOUND_PLAYED", now).apply();
                        // -4567 marks a volume that was not read. volumesRead becomes 1 only when
                        // both values were read, that is when mAudioManager exists.
                        int previousVolume = -4567;
                        int maxVolume = -4567;
                        if (mAudioManager != null) {
                            previousVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        }
                        if (mVibrator != null) {
                            if (mVibrator.hasVibrator()) {
                                mVibrator.vibrate(VIBRATION_PATTERN, -1);
                            } else {
                                Timber.w("Device does not have vibrator built in");
                            }
                        }
                        if (mMediaPlayer != null) {
                            int volumesRead = previousVolume == -4567 || maxVolume == -4567 ? 0 : 1;
                            // Without both volumes, the sound plays at the current music volume
                            // and nothing is restored afterwards.
                            if (volumesRead != 0) {
                                // The preference is a percentage of the stream maximum, with
                                // integer division: 60 percent of a maximum of 15 gives 60 * 15 /
                                // 100 = 9.
                                final int volumeLevel = (PreferencesHelper.getIntPreference(
                                        this, R.string.preferences_key_sound_at_the_end_of_the_session_volume_level) * maxVolume / 100);
                                // A fixed-volume device ignores setStreamVolume, so this case is
                                // only logged and playback goes ahead.
                                if (mAudioManager.isVolumeFixed()) {
                                    Timber.w("Device with fixed volume policy");
                                }
                                // Flags 0 shows no volume UI and plays no sound for the change.
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                        volumeLevel,
                                        0);
                                Timber.d("Setting volume to %d of %d", volumeLevel, maxVolume);
                            }
                            Timber.d("Starting playback...");
                            mMediaPlayer.start();
                            // getDuration gives milliseconds, or a negative value when the
                            // duration is unknown. One second is added as a margin, so a 3000 ms
                            // sound gives a wait of 4000 ms.
                            int duration = mMediaPlayer.getDuration();
                            if (duration >= 0) {
                                duration = duration + 1000;
                            } else {
                                // fallback to 5 seconds if we cant get
                                // playback duration from media player
                                duration = 5000;
                            }
                            // The restore is posted 100 ms after the wait below ends, for example
                            // at 4100 ms for a 3000 ms sound. The volume read before playback
                            // therefore returns only after the sound is over.
                            if (volumesRead != 0) {
                                // restore volume to previous level after
                                // we finish playback
                                mHandler.postDelayed(new VolumeRestoreRunnable(this, previousVolume),
                                        duration + 100);
                            }
                            try {
                                // Holds handleIntent until the sound should have ended. An
                                // interrupt cuts the wait short and is only logged.
                                Thread.sleep(duration);
                            } catch (InterruptedException e) {
                                Timber.e(e, "Thread sleep interrupted.");
                            }
                            Timber.d("Playback finished...");
                        }
                    } else {
                        Timber.w("Multiple sound playbacks attempt detected. Last time %s, Now: %s", new Date(lastTimeSoundPlayed), new Date(now));
                    }
                } else {
                    Timber.d("Notification suppressed");
                }
                // A stopwatch session stops the progress service here whether or not the
                // notification was suppressed, in the same way as the abort branch.
                if (sessionType == SessionType.STOPWATCH) {
                    final Intent stopCountdownIntent = FocusProgressService.createStopCountdownIntent(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(stopCountdownIntent);
                    } else {
                        startService(stopCountdownIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // load alarm sound from preferences
        final String soundPref = PreferencesHelper.getStringPreferenceByKey(
                this, getString(R.string.preferences_key_sound_at_the_end_of_the_session));
        // The stored preference must be the exact name of a SoundAtTheEndOfSession constant.
        // Otherwise valueOf throws IllegalArgumentException, or NullPointerException for null.
        final SoundAtTheEndOfSession sound = SoundAtTheEndOfSession.valueOf(soundPref);

        final int soundRawResId = sound.getSoundResId();
        // A positive resource id means a bundled sound. Zero or less leaves the player null unless
        // the CUSTOM branch loads one.
        if (soundRawResId > 0) {
            mMediaPlayer = MediaPlayer.create(this, soundRawResId);
        }
        // custom sound file chosen by the user
        if (sound == SoundAtTheEndOfSession.CUSTOM) {
            File chosenRingtone = new File(
                    PreferencesHelper.getStringPreferenceByKey(
                            this, getString(R.string.preferences_key_sound_at_the_end_of_the_session_custom_sound_path)
                    )
            );
            // failedToLoad stays true unless the file both exists and can be read. In that case
            // the user gets a notification naming the file's absolute path instead of a sound.
            boolean failedToLoad = true;
            if (chosenRingtone.exists()) {
                if (chosenRingtone.canRead()) {
                    mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(chosenRingtone));
                    failedToLoad = false;
                }
            }
            if (failedToLoad) {
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "other_notifications");
                builder
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.focus_period_finish_service_unable_to_read_file, chosenRingtone.getAbsoluteFile()));

                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(2131230921);
                final Notification notification = builder.build();
                mNotificationManager.notify(R.id.file_not_accessible, notification);
            }
        }
        if (mMediaPlayer != null) {
            // Looping is off, so the sound plays once and the duration-based wait in handleIntent
            // covers it.
            mMediaPlayer.setLooping(false);
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (sound.vibrates()) {
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
    }

    @Override
    public void onDestroy() {
        // The player is stopped and released here, so mMediaPlayer must not be used after this
        // point.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

}
