/*
 * Keeps a foreground notification up while a session runs. ACTION_START_COUNTDOWN cancels any
 * earlier timer, prepares a service PendingIntent that ends the session through
 * FocusPeriodFinishService, and starts a FocusCountDownTimer that runs until the deadline.
 * ACTION_STOP_COUNTDOWN cancels the timer and notifications, stops the service and asks
 * StatsReCalculationService to recalculate. onCreate reads the accent color, locale and content
 * intent that showProgressNotification uses. A change to the theme or forced-locale preference
 * posts a UiRunnable.
 */
package net.garvotec.android.apps.focustimer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.focustimer.background.FocusCountDownTimer;

import app.callbacks.UiRunnable;

import app.util2.CommonUtils;
import app.focustimer.core.PendingIntents;
import app.focustimer.core.PreferencesHelper;

import java.util.Locale;
import java.util.Objects;

import theme.ThemeHelper;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;
import net.garvotec.android.apps.focustimer.utils.EnumUtils;

/**
 * Foreground service that displays notification while some focus period is in place
 */
public class FocusProgressService extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String ACTION_START_COUNTDOWN = "net.example.android.apps.focustimer.action.START_COUNTDOWN";
    public static final String ACTION_STOP_COUNTDOWN = "net.example.android.apps.focustimer.action.STOP_COUNTDOWN";

    private static final String EXTRA_ = FocusProgressService.class.getName() + ".extra.";
    public static final String EXTRA_DEADLINE = EXTRA_ + "DEADLINE";
    public static final String EXTRA_SESSION_UUID = EXTRA_ + "SESSION_UUID";
    public static final String EXTRA_STARTED_AT = EXTRA_ + "STARTED_AT";
    public static final String EXTRA_SESSION_TYPE = EXTRA_ + "SESSION_TYPE";
    public static final String EXTRA_USER_UID = EXTRA_ + "USER_UID";

    /**
     * Null when no countdown runs; it is replaced on every start and cleared by cancelCountdown.
     */
    public CountDownTimer mCountDownTimer;
    public NotificationManager mNotificationManager;
    public PendingIntent mContentPendingIntent;
    public int mAccentColor;
    /**
     * Holds the default locale until onCreate reads the app's locale; notification text is
     * localised with it.
     */
    public Locale mLocale = Locale.getDefault();

    /**
     * Builds the intent that starts a countdown. startTime and deadline are wall-clock
     * milliseconds, and onStartCommand reads them back with 0 as the default.
     */
    public static Intent createStartCountdownIntent(@NonNull final Context context,
                                                    @NonNull final String userUid,
                                                    @NonNull final String sessionUuid,
                                                    @NonNull final SessionType sessionType,
                                                    final long startTime,
                                                    final long deadline) {
        final Intent result = new Intent(context, FocusProgressService.class);
        result.setAction(ACTION_START_COUNTDOWN);
        result.putExtra(EXTRA_USER_UID, userUid);
        result.putExtra(EXTRA_SESSION_UUID, sessionUuid);
        result.putExtra(EXTRA_STARTED_AT, startTime);
        result.putExtra(EXTRA_DEADLINE, deadline);
        EnumUtils.putEnumExtra(result, EXTRA_SESSION_TYPE, sessionType);
        return result;
    }

    public static Intent createStopCountdownIntent(@NonNull final Context context) {
        final Intent result = new Intent(context, FocusProgressService.class);
        result.setAction(ACTION_STOP_COUNTDOWN);
        return result;
    }

    /**
     * Shows the ongoing progress notification with a stop action.
     */
    public static void showProgressNotification(final FocusProgressService service,
                                                final long millis,
                                                final int textResId,
                                                final SessionType sessionType,
                                                final PendingIntent stopPendingIntent) {
        // millis is formatted by DataFormatter and inserted into the textResId string. Title and
        // text use the service's locale, and the stop action fires stopPendingIntent.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "session_progress");
        builder.setSmallIcon(R.drawable.ic_schedule_white_24dp);
        builder.setContentTitle(CommonUtils.getStringForLocale(service, service.mLocale, sessionType.buttonTextResId));
        builder.setContentText(CommonUtils.getStringForLocale(service, service.mLocale, textResId, DataFormatter.formatDuration(millis)));
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentIntent(service.mContentPendingIntent);
        builder.setColor(service.mAccentColor);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.addAction(2131230914, CommonUtils.getStringForLocale(service, service.mLocale, R.string.focus_progress_service_action_stop), stopPendingIntent);
        final Notification notification = builder.build();
        // startForeground and notify use the same id, so each call keeps the service in the
        // foreground and updates the shown notification in place.
        service.startForeground(R.id.focus_progress_service_notification, notification);
        service.mNotificationManager.notify(R.id.focus_progress_service_notification, notification);
    }

    /**
     * Removes both the progress notification and the finished-session notification and stops the
     * timer. When no timer exists only the notifications are cancelled, so every start command can
     * call it first.
     */
    public final void cancelCountdown() {
        mNotificationManager.cancel(R.id.focus_progress_service_notification);
        mNotificationManager.cancel(R.id.session_finished_notification_id);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through started
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is built once here and reused by every progress notification.
        mContentPendingIntent = PendingIntent.getActivity(this,
                0, MainActivity.createIntent(this, 1), PendingIntent.FLAG_IMMUTABLE);
        final String colorThemeName = PreferencesHelper.getStringPreferenceByKey(this, getString(R.string.preferences_key_color_theme));
        final int colorTheme = ThemeHelper.valueOfTheme(colorThemeName);

        // Retrieve accent color from theme
        final TypedArray typedArray = getTheme().obtainStyledAttributes(
                ThemeHelper.getThemeResId(colorTheme),
                new int[]{R.attr.colorAccent});
        // The accent color comes from the theme the user chose, not from the service's own theme;
        // 0 is used if the attribute is missing.
        mAccentColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        // Registered here and removed in onDestroy, so preference changes are seen only while the
        // service exists.
        PreferencesHelper.getDefaultPreferences(this).registerOnSharedPreferenceChangeListener(this);

        mLocale = CommonUtils.getLocale(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferencesHelper.getDefaultPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences,
                                          final String key) {
        // Only the color theme and forced-locale keys matter, since they change the accent color
        // and the language of the notification text.
        if (getString(R.string.preferences_key_color_theme)
                .equals(key) || getString(R.string.preferences_key_forced_locales).equals(key)) {
            // new Handler() uses the looper of the calling thread, and SharedPreferences change
            // callbacks arrive on the main thread, so the runnable runs there 5 ms later.
            new Handler().postDelayed(new UiRunnable(this), 5);
        }
    }

    @Override
    public int onStartCommand(@Nullable final Intent intent,
                              final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent arrives when the system restarts this START_STICKY service after killing
        // it; nothing is done then.
        if (intent != null) {

            final String action = intent.getAction();
            Objects.requireNonNull(action);
            Timber.i("FocusProgressService: action=%s", action);

            // enter foreground state before handling the action
            final NotificationCompat.Builder builder
                    = new NotificationCompat.Builder(this, "session_progress")
                    .setContentTitle(getString(R.string.app_name));

            builder.setSmallIcon(R.drawable.ic_schedule_white_24dp);

            final Notification notification = builder.build();
            // Entering the foreground happens before the action is dispatched, as a service
            // started with startForegroundService must do soon after starting. This placeholder
            // uses id 1 and only the app name.
            startForeground(1, notification);

            switch (action) {
                case ACTION_START_COUNTDOWN:
                    // Cancels any timer left from an earlier session, so two countdowns never run
                    // at once.
                    cancelCountdown();
                    final String userUid = intent.getStringExtra(EXTRA_USER_UID);
                    final long deadline = intent.getLongExtra(EXTRA_DEADLINE, 0);
                    final long startedAt = intent.getLongExtra(EXTRA_STARTED_AT, 0);
                    final String sessionUuid = intent.getStringExtra(EXTRA_SESSION_UUID);
                    final SessionType sessionType = EnumUtils.getEnumExtra(intent, EXTRA_SESSION_TYPE, SessionType.class);

                    final Intent finishSessionIntent;
                    final int requestCode;
                    // A countdown session's intent carries ABORTED with the deadline as finish
                    // time, so FocusPeriodFinishService cancels the alarm and stops this service.
                    // A stopwatch session's intent carries FINISHED with -1, so the finish time is
                    // taken when it is handled, and its notification is suppressed. Request codes
                    // 2 and 1 keep the two PendingIntents apart. FLAG_UPDATE_CURRENT replaces the
                    // extras of an existing one with the same code.
                    if (sessionType.isCountdown) {
                        finishSessionIntent = FocusPeriodFinishService.createStopSessionIntent(
                                this,
                                userUid,
                                sessionUuid,
                                sessionType,
                                SessionState.ABORTED,
                                startedAt,
                                deadline,
                                false);
                        requestCode = 2;
                    } else {
                        finishSessionIntent = FocusPeriodFinishService.createStopSessionIntent(
                                this,
                                userUid,
                                sessionUuid,
                                sessionType,
                                SessionState.FINISHED,
                                startedAt,
                                -1,
                                true
                        );
                        requestCode = 1;
                    }

                    final PendingIntent sessionCompletedPendingIntent = PendingIntents.createServicePendingIntent(
                            this,
                            requestCode,
                            finishSessionIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // The timer runs for the time left until the deadline and ticks every second.
                    // Example: a deadline 25 minutes away gives 1,500,000 ms, about 1500 ticks.
                    mCountDownTimer = new FocusCountDownTimer(
                            this,
                            deadline - System.currentTimeMillis(),
                            1000L, sessionType, deadline, sessionCompletedPendingIntent, startedAt, action).start();
                    break;
                case ACTION_STOP_COUNTDOWN:
                    // The countdown is cancelled before stopSelf. Then the same recalculation that
                    // the widget requests for stale stats is started.
                    cancelCountdown();
                    stopSelf();
                    Timber.i("FocusProgressService: Forced action finish");
                    final Intent recalculationIntent = StatsReCalculationService.newRecalculateIntent(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(recalculationIntent);
                    } else {
                        startService(recalculationIntent);
                    }
                    break;
                default:
                    // this should not happen!!!
                    stopSelf();
                    // An unknown action stops the service and throws, so a wrong action fails at
                    // once.
                    throw new AssertionError("Unexpected action " + action);
            }
        }
        // START_STICKY lets the system restart the service after killing it, delivering the null
        // intent handled above.
        return START_STICKY;
    }
}
