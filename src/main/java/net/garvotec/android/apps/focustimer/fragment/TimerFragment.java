/*
 * Runs the timer screen, with its session type picker, start/stop button, elapsed time and tag
 * chips. `onStart` builds the Firebase references under the user's uid and registers a
 * current-session listener plus one `DefaultTagsLoader` per session type. `onStop` removes these
 * listeners again. A fab click reads the fragment's `state`, works out the next `TimerState`, and
 * `changeState` writes the `Session` to `currentSession/<uid>`, schedules or cancels an exact
 * finish alarm, or hands finishing to a service. `updateUi` redraws for a given state and, while a
 * session runs, drives a one-second ticker on the shared `Timer`. Four default tag sets are edited
 * in place and persisted under `appSettings`. `sessionTags` holds the running session's own copy.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import com.google.firebase.auth.FirebaseUser;

import app.util2.CommonUtils;

import androidx.core.content.ContextCompat;

import app.persistence.SaveSuccessCallback;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.upload.EventDispatcher;

import filter.TagFilterCondition;

import net.garvotec.android.apps.focustimer.utils.DataFormatter;

import app.focustimer.core.PendingIntents;
import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.TagsSync;

import listeners.TagRemovalHandler;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagPickerDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.model.SoundAtTheEndOfSession;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;
import net.garvotec.android.apps.focustimer.service.FocusProgressService;
import net.garvotec.android.apps.focustimer.view.DummyContentOverlay;
import net.garvotec.android.apps.focustimer.view.SessionTypeSelector;
import net.garvotec.android.apps.focustimer.view.TagsView;

import app.callbacks.GoogleSignInActivity;

import tickers.ElapsedTimeUpdater;

import app.settings.VolumeRestoreRunnable;

import util2.Checks;

/**
 * The tag picker reports its result back through `onTagsSelected`, with the request code chosen by
 * the `TagsView` callback.
 */
public class TimerFragment extends BaseFragment implements TagPickerDialogFragment.TagSelectionListener {

    @BindView(R.id.fragment_timer_content_container)
    public ViewGroup mContentContainer;
    /**
     * Set in `onStart` from the Firebase uid and passed into every alarm and service intent built
     * here.
     */
    public String userId;
    @BindView(R.id.fragment_timer_message)
    public TextView mMessage;
    @BindView(R.id.fragment_timer_fab)
    public FloatingActionButton mFloatingActionButton;
    @BindView(R.id.fragment_timer_elapsed_time)
    public TextView mElapsedTime;
    @BindView(R.id.fragment_timer_tags_view)
    public TagsView mTagsView;
    @BindView(R.id.fragment_timer_dummy_content_overlay)
    public DummyContentOverlay mDummyContentOverlay;
    @BindView(R.id.session_type_selection_btn_focus)
    public SessionTypeSelector mSessionTypeSelectionBtnFocus;
    @BindView(R.id.session_type_selection_btn_short_break)
    public SessionTypeSelector mSessionTypeSelectionBtnShortBreak;
    @BindView(R.id.session_type_selection_btn_long_break)
    public SessionTypeSelector mSessionTypeSelectionBtnLongBreak;
    @BindView(R.id.session_type_selection_btn_stop_watch)
    public SessionTypeSelector mSessionTypeSelectionBtnStopWatch;
    @BindView(R.id.fragment_timer_session_types_container)
    public ViewGroup mSessionTypesContainer;
    /**
     * Points at `currentSession/<uid>`. Starting or aborting writes the whole `Session` here, and
     * `tagsRef` is its `tags` child.
     */
    public DatabaseReference currentSessionRef;
    public DatabaseReference sessionsRef;
    public DatabaseReference workTagsRef;
    public DatabaseReference shortBreakTagsRef;
    public DatabaseReference longBreakTagsRef;
    public DatabaseReference stopwatchTagsRef;
    public DatabaseReference tagsRef;
    public SessionType sessionType = SessionType.WORK;
    /**
     * These four sets are final and are only mutated in place. The same instances are handed to
     * `DefaultTagsLoader` and returned by `tagsForType`, so a change through either path is seen
     * by the other.
     */
    public final Set<Tag> workTags = new HashSet<Tag>();
    public final Set<Tag> shortBreakTags = new HashSet<Tag>();
    public final Set<Tag> longBreakTags = new HashSet<Tag>();
    public final Set<Tag> stopwatchTags = new HashSet<Tag>();
    /**
     * Tags of the running session. They are copied from the type's defaults at start and edited
     * separately afterwards, so editing them never touches the defaults.
     */
    public final Set<Tag> sessionTags = new HashSet<Tag>();
    public final TagsSync tagsSync = new TagsSync();
    public MediaPlayer mediaPlayer = null;
    public Vibrator vibrator = null;
    public AlarmManager alarmManager;
    /**
     * Bound to the main looper so the delayed volume restore runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Session currentSession;
    /**
     * Consulted first by `tagFromSnapshot` before a new `Tag` is built.
     */
    public Map<String, Tag> tagsByUuid = new HashMap<String, Tag>();
    public TimerState state = TimerState.READY_TO_START;
    /**
     * A single background thread runs `tickTask`. It is cancelled in `onDestroy`, after which it
     * accepts no further tasks.
     */
    public final Timer timer = new Timer();
    public ValueEventListener currentSessionListener;
    public ValueEventListener workTagsListener;
    public ValueEventListener shortBreakTagsListener;
    public ValueEventListener longBreakTagsListener;
    public ValueEventListener stopwatchTagsListener;
    /**
     * At most one ticker is live at a time, because `updateUi` calls `cancelTicker` before
     * scheduling a new one.
     */
    public TimerTask tickTask;
    public DatabaseReference appSettingsRef;
    public AudioManager audioManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_timer;
    }

    public static PendingIntent createFinishIntentSafe(final Context context, final String userId, final String uuid, final long startTime, final long deadline, final SessionType sessionType) {
        // A null user id is replaced with a fixed string, so the finish intent can still be built
        // when cancelling.
        return createFinishIntent(context, userId == null ? "xxx" : userId, uuid, startTime, deadline, sessionType);
    }

    public static PendingIntent createFinishIntent(final Context context, final String userId, final String uuid, final long startTime, final long deadline, final SessionType sessionType) {
        // Uses request code 1 and `FLAG_UPDATE_CURRENT`, so rebuilding a matching `PendingIntent`
        // refreshes its extras rather than creating a second one.
        return PendingIntents.createServicePendingIntent(context, 1, FocusPeriodFinishService.createStopSessionIntent(context, userId, uuid, sessionType, SessionState.FINISHED, startTime, deadline, false), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelFinishAlarm(final Context context, final AlarmManager alarmManager, final String userId, final String uuid, final long startTime, final long deadline, final SessionType sessionType) {
        // `AlarmManager.cancel` drops only alarms whose `PendingIntent` matches the one rebuilt
        // here, so the arguments must match those used when scheduling.
        alarmManager.cancel(createFinishIntentSafe(context, userId, uuid, startTime, deadline, sessionType));
    }

    /**
     * Note the parameter order: `uuid` comes before `userId` here, unlike in `cancelFinishAlarm`.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void scheduleFinishAlarm(final Context context, final AlarmManager alarmManager, final String uuid, final String userId, final long startTime, final long deadline, final SessionType sessionType) {
        // `RTC_WAKEUP` fires at the wall-clock `deadline` in epoch milliseconds and wakes the
        // device if it is asleep.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, deadline, createFinishIntent(context, userId, uuid, startTime, deadline, sessionType));
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();
        // System services are fetched once the view exists. `vibrator` and `audioManager` are
        // null-checked before use in `onFabClick`.
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        mTagsView.setOnTagRemovedListener(new TagRemovalHandler(this));
        // The callback decides which tag set the picker starts from and which branch of
        // `onTagsSelected` receives the result.
        mTagsView.setCallback(new TagsView.TargetFragmentCallback() {
            @Override
            public Fragment getTargetFragment() {
                return TimerFragment.this;
            }

            @Override
            public int getRequestCode() {
                // A running session gets request code 4952 and any other state gets 1452.
                // `onTagsSelected` matches on exactly these two values.
                return state == TimerState.STARTED ? 4952 : 1452;
            }

            @Override
            public Set<Tag> getSelectedTags() {
                // A running session edits its own copy of the tags; otherwise the picker edits the
                // defaults of the selected type.
                return state == TimerState.STARTED ? sessionTags : tagsForType(sessionType);
            }
        });
    }

    /**
     * Returns the live set, not a copy, so callers that clear or fill it change the stored
     * defaults for that type. A type outside the four listed throws
     * `UnsupportedOperationException`.
     */
    public Set<Tag> tagsForType(final SessionType type) {
        final Set<Tag> selectedTags;
        switch (type) {
            case WORK:
                selectedTags = workTags;
                break;
            case SHORT_BREAK:
                selectedTags = shortBreakTags;
                break;
            case LONG_BREAK:
                selectedTags = longBreakTags;
                break;
            case STOPWATCH:
                selectedTags = stopwatchTags;
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return selectedTags;
    }

    /**
     * Proceeds to the next state.
     */
    public final void changeState(final TimerState nextState, final SessionType nextSessionTypeIfAny) {
        // Captured once, so `startedAt`, `finishedAt` and the alarm's start time share one
        // timestamp. The deadline below is read from a separate clock call.
        final long now = System.currentTimeMillis();

        switch (nextState) {
            case READY_TO_START:
                // Requires an existing `currentSession`. Only the `state` child is updated in the
                // database, so the rest of the stored record stays as it was.
                currentSession.setState(SessionState.READY_TO_START);
                {
                    final Map<String, Object> newValues = new HashMap<>();
                    newValues.put("state", "READY_TO_START");
                    currentSessionRef.updateChildren(newValues);
                }
                break;
            case STARTED:
                final Context context = getContext();
                final long deadline;
                // A countdown deadline is now plus the configured minutes. For example, 25 minutes
                // gives now + 25 × 60000 = now + 1,500,000 ms. The `60000L` keeps the product in
                // long arithmetic.
                if (nextSessionTypeIfAny.isCountdown) {
                    final long millis = System.currentTimeMillis();
                    deadline = (nextSessionTypeIfAny.isCountdown ? PreferencesHelper.getIntPreference(context, nextSessionTypeIfAny.lengthPrefResId) : 0) * 60000L + millis;
                } else {
                    // far from now
                    deadline = System.currentTimeMillis() + 24 * 60 * 60000;
                }
                // A fresh UUID per start keys the session record, its history entry and its finish
                // alarm.
                final String uuid = UUID.randomUUID().toString();
                currentSession = new Session();
                currentSession.setUuid(uuid);
                currentSession.setState(SessionState.STARTED);
                currentSession.setDeadline(deadline);
                currentSession.setStartedAt(now);
                currentSession.setSessionTypeEx(nextSessionTypeIfAny);
                currentSession.setOrigin("ANDROID");

                // Validation runs only after every field is set.
                Checks.requireValidSession(currentSession);

                // Snapshots the type's defaults, so later edits to `sessionTags` leave the
                // defaults alone.
                sessionTags.clear();
                sessionTags.addAll(tagsForType(nextSessionTypeIfAny));

                // Only countdown sessions get a finish alarm. A stopwatch's far-off deadline is
                // never scheduled.
                if (nextSessionTypeIfAny.isCountdown) {
                    scheduleFinishAlarm(getContext(), alarmManager, uuid, userId, now, deadline, nextSessionTypeIfAny);
                }

                // A separate copy is handed on, so `associateTags` does not receive the live
                // `sessionTags` set.
                final Set<Tag> toSync = new HashSet<Tag>(sessionTags);
                // `setValue` replaces the whole `currentSession/<uid>` node, including its `tags`
                // child. The tags are therefore written afterwards; written first, they would be
                // wiped by this call.
                currentSessionRef.setValue(currentSession);
                associateTags(toSync);
                break;
            case ABORTED:
                // The alarm is rebuilt from the stored start time and deadline, which equal the
                // values used by `scheduleFinishAlarm` at start, so the cancel matches.
                cancelFinishAlarm(getContext(), alarmManager, userId, currentSession.getUuid(), currentSession.getStartedAt(), currentSession.getDeadline(), currentSession.getSessionTypeEx());
                currentSession.setState(SessionState.ABORTED);
                currentSession.setFinishedAt(now);
                Checks.requireValidSession(currentSession);
                currentSessionRef.setValue(currentSession);
                // An aborted session is also copied into the history at `sessions/<uid>/<uuid>`.
                sessionsRef.child(currentSession.getUuid()).setValue(currentSession);
                break;
            case FINISHED:
                Timber.d("Marking session as finished");
                final Activity activity = getActivity();
                // Finishing is not written here. `FocusPeriodFinishService` receives a stop intent
                // with the finish time set to now and the final flag true, whereas the alarm's
                // intent passes false.
                ContextCompat.startForegroundService(activity, FocusPeriodFinishService.createStopSessionIntent(activity, userId, currentSession.getUuid(), currentSession.getSessionTypeEx(),
                        SessionState.FINISHED, currentSession.getStartedAt(), System.currentTimeMillis(), true));
                break;
            // `ERROR` and any other value change nothing.
            default:
                break;
        }
    }

    /**
     * Maps each tag's uuid to its label. A repeated uuid keeps the last label seen. A null uuid or
     * label makes the `Hashtable` throw `NullPointerException`.
     */
    public static Map<String, String> toTagMap(final Set<Tag> tags) {
        final Hashtable<String, String> result = new Hashtable<String, String>();
        for (final Tag tag : tags) {
            result.put(tag.getUuid(), tag.getLabel());
        }
        return result;
    }

    /**
     * Associates tags with current session.
     */
    public final void associateTags(final Set<Tag> tags) {
        // The tags are always written to the current session's `tags` child. Once the session is
        // aborted or finished, its history entry under `sessions` exists, so the tags are copied
        // there as well.
        final SessionState currentState = currentSession.getState();
        Timber.d("Associating tags %s with current session %s", tags, currentState);

        final Map<String, String> tagMap = toTagMap(tags);
        // Completion is reported through the shared `SaveSuccessCallback`.
        tagsRef.setValue(tagMap).addOnCompleteListener(SaveSuccessCallback.INSTANCE);
        if (currentState == SessionState.ABORTED || currentState == SessionState.FINISHED) {
            pushTags(sessionsRef.child(currentSession.getUuid()), "tags", tags);
        }
    }

    public final void pushTags(final DatabaseReference node, String path, final Set<Tag> tags) {
        Timber.d("Updating tags to node: %s, %s", node, tags);
        final Map<String, String> tagMap = toTagMap(tags);
        // `setValue` replaces everything under `node/path` with exactly this map, so tags missing
        // from the set are removed.
        node.child(path).setValue(tagMap).addOnCompleteListener(SaveSuccessCallback.INSTANCE);
    }

    /**
     * Returns the cached `Tag` for a known uuid. Otherwise it builds a new one from the child's
     * key as uuid and its string value as label, with a fixed colour and type.
     */
    public Tag tagFromSnapshot(final DataSnapshot dataSnapshot) {
        final String key = dataSnapshot.getKey();
        Tag result = tagsByUuid.get(key);

        if (result == null) {
            result = new Tag();
            result.setUuid(key);
            result.setLabel(dataSnapshot.getValue(String.class));
            result.setColor(0xffa0a0a0);
            result.setType("T");
        }

        return result;
    }

    /**
     * Safe to call repeatedly. Nulling the field makes the next call a no-op until a new task is
     * scheduled.
     */
    public final void cancelTicker() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
    }

    public final void showTags(Set<Tag> tags) {
        // Stored tag settings are applied before the chips are drawn from the same set.
        tagsSync.applyStoredTagSettings(tags, false);
        mTagsView.updateTagsView(tags, null);
    }

    public final void updateUi(final TimerState state) {
        final Context context = getContext();
        // Listener callbacks can arrive while the fragment is detached. In that case there is no
        // context and nothing is drawn.
        if (context == null) {
            return;
        }
        final Activity activity = getActivity();

        Timber.d("updateUi: %s", state);

        if (mDummyContentOverlay != null) {
            mDummyContentOverlay.setLoaded(true);
        }
        mContentContainer.setVisibility(View.VISIBLE);

        mFloatingActionButton.setImageDrawable(context.getDrawable(state.iconRes));

        // A running session shows its type's motivation text; any other state shows the state's
        // own label.
        mMessage.setText(state != TimerState.STARTED ? state.labelRes : currentSession.getSessionTypeEx().motivationTextResId);

        // Each selector shows its length preference in minutes, and only the button for the
        // current `sessionType` is marked.
        mSessionTypeSelectionBtnFocus.setDuration(DataFormatter.formatMinutes(context, PreferencesHelper.getIntPreference(context, R.string.preferences_key_focused_time_length)));
        mSessionTypeSelectionBtnFocus.setMarked(sessionType == SessionType.WORK);

        mSessionTypeSelectionBtnShortBreak.setDuration(DataFormatter.formatMinutes(context, PreferencesHelper.getIntPreference(context, R.string.preferences_key_short_break_length)));
        mSessionTypeSelectionBtnShortBreak.setMarked(sessionType == SessionType.SHORT_BREAK);

        mSessionTypeSelectionBtnLongBreak.setDuration(DataFormatter.formatMinutes(context, PreferencesHelper.getIntPreference(context, R.string.preferences_key_long_break_length)));
        mSessionTypeSelectionBtnLongBreak.setMarked(sessionType == SessionType.LONG_BREAK);

        // The stopwatch has no length, so its selector shows the infinity sign instead.
        mSessionTypeSelectionBtnStopWatch.setDuration(getString(R.string.fragment_timer_infinite_minutes, "\u221E"));
        mSessionTypeSelectionBtnStopWatch.setMarked(sessionType == SessionType.STOPWATCH);

        // The `STARTED` case returns early and skips the reset below. Every other state falls
        // through to it.
        switch (state) {
            case STARTED:
                mSessionTypesContainer.setVisibility(View.INVISIBLE);
                showTags(sessionTags);
                // Cancelling first keeps a single ticker even when `updateUi(STARTED)` is called
                // again.
                cancelTicker();
                tickTask = new TimerTask() {
                    @Override
                    public void run() {
                        // `run` executes on the `Timer` thread, so the update is posted to the
                        // view's UI thread.
                        mElapsedTime.post(new ElapsedTimeUpdater(TimerFragment.this, activity));
                    }
                };
                // A zero delay draws the first tick immediately, then one every 1000 ms.
                timer.schedule(tickTask, 0, 1000L);
                ContextCompat.startForegroundService(activity, FocusProgressService.createStartCountdownIntent(activity, userId, currentSession.getUuid(), currentSession.getSessionTypeEx(), currentSession.getStartedAt(), currentSession.getDeadline()));
                mTagsView.setDisplayPickTagsButton(true);
                mTagsView.setDeleteableChips(true);
                return;

            case FINISHED:
                mElapsedTime.setText(DataFormatter.formatDuration(0));
                break;
            default:
                break;
        }

        // In any non-running state, the type selectors come back, the ticker stops and the
        // progress service is told to stop its countdown.
        mSessionTypesContainer.setVisibility(View.VISIBLE);
        cancelTicker();
        ContextCompat.startForegroundService(activity, FocusProgressService.createStopCountdownIntent(activity));

        if (state != TimerState.ABORTED) {
            final long elapsedTime;
            switch (sessionType) {
                case STOPWATCH:
                    elapsedTime = 0;
                    break;
                default:
                    // Shows the full length of the selected type. For example, a 5-minute short
                    // break shows 5 × 60000 = 300,000 ms. A stopwatch shows 0.
                    elapsedTime = (sessionType.isCountdown ? PreferencesHelper.getIntPreference(context, sessionType.lengthPrefResId) : 0) * 60000L;
            }
            mElapsedTime.setText(DataFormatter.formatDuration(elapsedTime));
        } else {
            // An aborted session shows the time that was left. For example, a deadline of 10:25
            // aborted at 10:15 shows 10 minutes.
            mElapsedTime.setText(DataFormatter.formatDuration(currentSession.getDeadline() - currentSession.getFinishedAt()));
        }

        if (state == TimerState.READY_TO_START) {
            // Overrides the state label set above with the ready text of the selected type, and
            // shows that type's default tags.
            mMessage.setText(sessionType.readyTextResId);
            showTags(tagsForType(sessionType));
        }

        // Chips can be picked and deleted only here and in the `STARTED` branch above. Finished,
        // aborted and error states show them read-only.
        if (state == TimerState.READY_TO_START) {
            mTagsView.setDisplayPickTagsButton(true);
            mTagsView.setDeleteableChips(true);
        } else {
            mTagsView.setDisplayPickTagsButton(false);
            mTagsView.setDeleteableChips(false);
        }
    }

    @OnClick(R.id.session_type_selection_btn_focus)
    public void configureFocusSessionType() {
        // Switching type resets `state` to `READY_TO_START` and redraws. Nothing is written to the
        // database.
        sessionType = SessionType.WORK;
        updateUi(state = TimerState.READY_TO_START);
    }

    @OnClick(R.id.session_type_selection_btn_short_break)
    public void configureShortBreakSessionType() {
        sessionType = SessionType.SHORT_BREAK;
        updateUi(state = TimerState.READY_TO_START);
    }

    @OnClick(R.id.session_type_selection_btn_long_break)
    public void configureLongBreakSessionType() {
        sessionType = SessionType.LONG_BREAK;
        updateUi(state = TimerState.READY_TO_START);
    }

    @OnClick(R.id.session_type_selection_btn_stop_watch)
    public void configureStopWatchSessionType() {
        sessionType = SessionType.STOPWATCH;
        updateUi(state = TimerState.READY_TO_START);
    }

    @OnClick(R.id.fragment_timer_fab) // fab
    public void onFabClick() {
        // `state` itself is not changed here; only `changeState` is called with the computed
        // target.
        TimerState nextState = TimerState.READY_TO_START;
        SessionType nextSessionTypeIfAny = null;
        switch (state) { // from state
            case READY_TO_START:
                // The start sound or vibration is only played for focus (`WORK`) sessions.
                if (sessionType == SessionType.WORK) {
                    final Context context = requireContext();
                    final String soundAtTheBeginningSettingCode = PreferencesHelper.getStringPreference(context, R.string.preferences_key_sound_at_the_beginning_of_the_session);
                    if (soundAtTheBeginningSettingCode.equals("NO_SOUND")) {
                        // intentionally not doing anything
                    } else if (soundAtTheBeginningSettingCode.equals("VIBRATION")) {
                        if (vibrator != null && vibrator.hasVibrator()) {
                            vibrator.vibrate(FocusPeriodFinishService.VIBRATION_PATTERN, -1);
                        }
                    } else {
                        // Any code other than the two handled above is treated as a
                        // `SoundAtTheEndOfSession` name. `valueOf` throws
                        // `IllegalArgumentException` for an unknown name.
                        final SoundAtTheEndOfSession sound = SoundAtTheEndOfSession.valueOf(soundAtTheBeginningSettingCode);
                        // The player of an earlier start sound is freed, so only this one plays.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        final int resourceId = sound.getSoundResId();
                        // A sound with no bundled resource (id 0 or less) creates no player here.
                        if (resourceId > 0) {
                            this.mediaPlayer = MediaPlayer.create(context, resourceId);
                        }
                        // `CUSTOM` replaces the player with one reading the configured file, but
                        // only if that file exists and is readable. `MediaPlayer.create` returns
                        // null on failure, which the null checks below allow for.
                        if (sound == SoundAtTheEndOfSession.CUSTOM) {
                            final String customSoundPath = PreferencesHelper.getStringPreferenceByKey(context, context.getString(R.string.preferences_key_sound_at_the_beginning_of_the_session_custom_sound_path));
                            final File file = new File(customSoundPath);
                            if (file.exists() && file.canRead()) {
                                this.mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
                            }
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.setLooping(false);
                        }
                        final int maxVolume;
                        final int currentVolume;
                        if (audioManager != null) {
                            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        } else {
                            // marker for an unknown volume
                            currentVolume = maxVolume = -4567;
                        }
                        if (mediaPlayer != null) {
                            final boolean controlOverSound;
                            // Without the real volumes, the stream volume is neither changed nor
                            // restored.
                            if (currentVolume == -4567 || maxVolume == -4567) {
                                controlOverSound = false;
                            } else {
                                controlOverSound = true;
                            }

                            if (controlOverSound) {
                                final int volumeLevel = PreferencesHelper.getIntPreference(getActivity(), R.string.preferences_key_sound_at_the_beginning_of_the_session_volume_level);
                                // Scales the percentage preference to the stream's range with
                                // integer division. For example, a maximum of 15 at 60 % gives 15
                                // × 60 / 100 = 9.
                                final int volumeDesired = maxVolume * volumeLevel / 100;
                                // On fixed-volume devices `setStreamVolume` has no effect, so the
                                // condition is only logged.
                                if (audioManager.isVolumeFixed()) {
                                    Timber.w("Device with fixed volume policy");
                                }
                                // Flags of 0 change the volume without showing any volume UI.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeDesired, 0);
                                Timber.d("Setting volume to %d of %d", volumeDesired, maxVolume);
                            }
                            Timber.d("Starting playback...");
                            mediaPlayer.start();
                            final int duration = mediaPlayer.getDuration();
                            // `start` returns at once, so the restore is delayed past the sound's
                            // end. A 3000 ms clip gives 4000 ms, posted at 4100 ms. A negative
                            // duration (unknown length) falls back to 5000 ms.
                            final int timeout = (duration >= 0 ? (duration + 1000) : 5000);
                            if (controlOverSound) {
                                // restores the original volume once the sound has played
                                handler.postDelayed(new VolumeRestoreRunnable(this, currentVolume), timeout + 100);
                            }
                            Timber.d("Playback finished...");
                        }
                    }
                }
                // Whatever happened with the sound, a ready timer moves to `STARTED` with the
                // selected type.
                nextState = TimerState.STARTED; // to state
                nextSessionTypeIfAny = sessionType; // of given type
                break;
            case STARTED:
                Timber.d("Fab clicked, mSessionType: %s, mCurrentSession: %s", sessionType, currentSession);
                // A countdown stopped by the user counts as `ABORTED`, while a stopwatch stop
                // counts as `FINISHED`.
                final boolean countdown = currentSession.getSessionTypeEx().isCountdown;
                if (countdown) {
                    nextState = TimerState.ABORTED;
                } else {
                    nextState = TimerState.FINISHED;
                    nextSessionTypeIfAny = sessionType;
                }
                break;
            case ABORTED:
            // From any end state the fab returns to `READY_TO_START`, keeping the selected type.
            case FINISHED:
            case ERROR:
                nextSessionTypeIfAny = sessionType;
                break;
            default:
                throw new AssertionError("Unexpected state " + state);
        }

        // With `READY_TO_START` as target, `changeState` needs an existing `currentSession`.
        changeState(nextState, nextSessionTypeIfAny);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requires the hosting activity to be a `GoogleSignInActivity` with a signed-in user. The
        // checks below stop here otherwise.
        final FirebaseUser user = ((GoogleSignInActivity) getActivity()).firebaseAuth.getCurrentUser();

        Checks.requireNonNull(user, "user");
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final String uid = CommonUtils.findFirebaseUid(user);
        userId = uid;
        Checks.requireUserId(userId, "mUid");

        currentSessionRef = database.getReference("currentSession/" + uid);
        // `keepSynced` keeps these nodes mirrored in the local cache while listeners come and go.
        currentSessionRef.keepSynced(true);
        sessionsRef = database.getReference("sessions/" + uid);
        sessionsRef.keepSynced(true);

        {
            // The listener is kept in a field so `onStop` can remove exactly this instance.
            currentSessionListener = new CurrentSessionLoadCallback(this);
            currentSessionRef.addValueEventListener(currentSessionListener);
        }

        // `associateTags` writes here, under the current session node.
        tagsRef = currentSessionRef.child("tags");
        tagsRef.keepSynced(true);

        // Subscribed before the default-tag loaders, whose callbacks call
        // `tagsSync.applyStoredTagSettings`.
        tagsSync.subscribeForUser(database, user);

        {
            // Each binding returns both the node and its listener; `saveDefaultTags` and `onStop`
            // rely on these fields.
            final TagsBinding binding = bindDefaultTags(database, user, workTags, "default_work_tags");
            workTagsRef = binding.node;
            workTagsListener = binding.listener;
        }

        {
            final TagsBinding binding = bindDefaultTags(database, user, shortBreakTags, "default_short_break_tags");
            shortBreakTagsRef = binding.node;
            shortBreakTagsListener = binding.listener;
        }

        {
            final TagsBinding binding = bindDefaultTags(database, user, longBreakTags, "default_long_break_tags");
            longBreakTagsRef = binding.node;
            longBreakTagsListener = binding.listener;
        }

        {
            final TagsBinding binding = bindDefaultTags(database, user, stopwatchTags, "default_stopwatch_tags");
            stopwatchTagsRef = binding.node;
            stopwatchTagsListener = binding.listener;
        }

        appSettingsRef = database.getReference("appSettings/" + uid);
        appSettingsRef.keepSynced(true);
        // `updateChildren` merges just this flag, leaving the other app settings, such as the
        // default tag lists, untouched.
        appSettingsRef.updateChildren(Collections.<String, Object>singletonMap("supportCountUpSessions", true));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors `onStart`. The null checks cover a stop that follows an `onStart` which failed
        // before registering everything.
        cancelTicker();
        if (currentSessionRef != null && currentSessionListener != null) {
            currentSessionRef.removeEventListener(currentSessionListener);
        }
        tagsSync.unsubscribe();

        if (workTagsRef != null && workTagsListener != null) {
            workTagsRef.removeEventListener(workTagsListener);
        }

        if (shortBreakTagsRef != null && shortBreakTagsListener != null) {
            shortBreakTagsRef.removeEventListener(shortBreakTagsListener);
        }
        if (longBreakTagsRef != null && longBreakTagsListener != null) {
            longBreakTagsRef.removeEventListener(longBreakTagsListener);
        }
        if (stopwatchTagsRef != null && stopwatchTagsListener != null) {
            stopwatchTagsRef.removeEventListener(stopwatchTagsListener);
        }
    }

    public final TagsBinding bindDefaultTags(final FirebaseDatabase database, final FirebaseUser user, final Set<Tag> tags, final String defaultTagsNodeName) {
        // The node is `appSettings/<uid>/<name>`. Its loader clears and refills the given set on
        // every change.
        final DatabaseReference node = database.getReference("appSettings/" + CommonUtils.findFirebaseUid(user) + "/" + defaultTagsNodeName);
        node.keepSynced(true);
        final DefaultTagsLoader listener = new DefaultTagsLoader(this, tags);
        node.addValueEventListener(listener);
        return new TagsBinding(node, listener);
    }

    /**
     * Picks the node by the selected `sessionType`, not by any running session. It needs the
     * references made in `onStart`.
     */
    public final void saveDefaultTags(final Set<Tag> tags) {
        final DatabaseReference ref;
        final String path;
        switch (sessionType) {
            case WORK:
                ref = workTagsRef.getParent();
                path = "default_work_tags";
                break;
            case SHORT_BREAK:
                ref = shortBreakTagsRef.getParent();
                path = "default_short_break_tags";
                break;
            case LONG_BREAK:
                ref = longBreakTagsRef.getParent();
                path = "default_long_break_tags";
                break;
            case STOPWATCH:
                ref = stopwatchTagsRef.getParent();
                path = "default_stopwatch_tags";
                break;

            default:
                throw new UnsupportedOperationException("Unsupported session type: " + sessionType);
        }
        // Parent plus child name resolves to the same node the matching `DefaultTagsLoader`
        // watches, so that listener also sees this write.
        pushTags(ref, path, tags);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The start-sound player is stopped and released along with the view.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the ticker thread with the fragment.
        timer.cancel();
    }

    @Override
    public void onTagsSelected(final int requestCode, final Collection<Tag> projects, final Collection<Tag> tags, final TagFilterCondition condition) {
        // Code 1452 replaces the selected type's defaults with the picked projects and tags,
        // persists them and redraws the chips.
        if (requestCode == 1452) {
            final Set<Tag> selectedTags = tagsForType(sessionType);
            selectedTags.clear();
            selectedTags.addAll(projects);
            selectedTags.addAll(tags);

            saveDefaultTags(selectedTags);
            tagsSync.applyStoredTagSettings(selectedTags, false);
            mTagsView.updateTagsView(selectedTags, null);
        } else if (requestCode == 4952) {
            sessionTags.clear();
            sessionTags.addAll(projects);
            sessionTags.addAll(tags);

            associateTags(sessionTags);
            showTags(sessionTags);
        }
    }

    /**
     * Each state carries the fab icon and the default message shown by `updateUi`.
     */
    public enum TimerState {
        READY_TO_START(R.drawable.ic_play_arrow_white_24dp, R.string.timer_fragment_state_get_ready),
        STARTED(R.drawable.ic_stop_white_vector_24dp, R.string.session_type_motivation_text_work),
        ERROR(R.drawable.ic_highlight_off_white_24dp, R.string.timer_fragment_state_unknown_error),
        FINISHED(R.drawable.ic_refresh_white_24dp, R.string.timer_fragment_state_work_finished),
        ABORTED(R.drawable.ic_refresh_white_24dp, R.string.timer_fragment_state_aborted);

        public final int labelRes;
        public final int iconRes;

        /**
         * The parameter order is icon then label, matching the enum entries above.
         */
        TimerState(final int iconRes, final int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }

    /**
     * Being an inner class, it can call the enclosing fragment's `updateUi`. A cancelled database
     * read is logged and the error state is drawn, while `state` is left unchanged.
     */
    public abstract class CancelAwareListener implements ValueEventListener {

        @Override
        public void onCancelled(final DatabaseError databaseError) {
            Timber.e("Cancelled: %s/%s/%s", databaseError.getCode(), databaseError.getMessage(), databaseError.getDetails());
            updateUi(TimerState.ERROR);
        }
    }

    /**
     * Pairs a watched node with its listener, so the listener can later be removed from the right
     * reference.
     */
    public class TagsBinding {
        public final DatabaseReference node;
        public final ValueEventListener listener;

        public TagsBinding(final DatabaseReference node, final ValueEventListener listener) {
            this.node = node;
            this.listener = listener;
        }
    }

}
