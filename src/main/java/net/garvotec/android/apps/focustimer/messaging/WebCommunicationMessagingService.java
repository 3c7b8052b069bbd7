/*
 * Applies timer session changes that arrive as FCM data messages. The data map is decoded into a
 * state, ids, two timestamps and a session type. STARTED starts FocusProgressService with a
 * start-countdown intent and, for countdown types, schedules a finish alarm through TimerFragment.
 * ABORTED or FINISHED sends a stop intent and cancels that alarm, and any other state throws. The
 * class extends the token service, so one registered service handles both messages and token
 * refreshes.
 */
package net.garvotec.android.apps.focustimer.messaging;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import util2.Checks;

import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.service.FocusProgressService;

import timber.log.Timber;

public class WebCommunicationMessagingService extends WebCommunicationFirebaseInstanceIDService {

    private static final String STATE_STARTED = "STARTED";
    private static final String STATE_ABORTED = "ABORTED";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.i("From: %s, data=%s", remoteMessage.getFrom(), remoteMessage.getData());

        // The type stays STOPWATCH unless the payload marks the session as a countdown.
        SessionType sessionType = SessionType.STOPWATCH;

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {

            final String state = data.get("state");
            final String uuid = data.get("uuid");
            final String uid = data.get("userId");
            // Long.valueOf throws NumberFormatException when "deadline" or "startedAt" is missing
            // or not a number, so such a message fails before its state is looked at.
            long deadline = Long.valueOf(data.get("deadline"));
            final long startedAt = Long.valueOf(data.get("startedAt"));

            final String sessionTypeFromData = data.get("sessionType");
            final String countdownSession = data.get("countdownSession");

            // A countdownSession that is absent, "undefined" or "true" makes the sessionType field
            // decide. SessionType.valueOf then throws if that field is missing or not an enum
            // constant name. Any other value, for example "false", keeps STOPWATCH and ignores
            // sessionType.
            if (countdownSession == null || "undefined".equals(countdownSession) || "true".equals(countdownSession)) {
                sessionType = SessionType.valueOf(sessionTypeFromData);
            }
            Timber.i("Decoded session type: %s", sessionType);

            if (STATE_STARTED.equals(state)) {
                // A stopwatch has no deadline, so it is given one day from now. A message handled
                // at 1,000,000 ms passes 1,000,000 + 86,400,000 = 87,400,000.
                final Intent startCountdownIntent = FocusProgressService.createStartCountdownIntent(this,
                        uid, uuid, sessionType, startedAt, sessionType != SessionType.STOPWATCH ? deadline : System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
                //noinspection ConstantConditions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O on, the service is started through startForegroundService,
                    // which expects the started service to call startForeground soon after; older
                    // versions use plain startService.
                    startForegroundService(startCountdownIntent);
                } else {
                    startService(startCountdownIntent);
                }

                // Only countdown types get a finish alarm; the stopwatch's one-day deadline is
                // never scheduled.
                if (sessionType != SessionType.STOPWATCH) {
                    // Set up an alarm when this should end
                    AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Checks.requireNonNull(alarm, "Alarm service returned by system is null.");

                    TimerFragment.scheduleFinishAlarm(this,
                            alarm,
                            uuid,
                            uid,
                            startedAt,
                            deadline,
                            sessionType
                    );
                }
            } else if (STATE_ABORTED.equals(state) || SessionState.FINISHED.name().equals(state)) {
                // FINISHED is matched by its SessionState name. The stop path cancels the alarm
                // for every type, passing the deadline exactly as it arrived in the payload.
                final Intent stopCountdownIntent = FocusProgressService.createStopCountdownIntent(this);
                //noinspection ConstantConditions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(stopCountdownIntent);
                } else {
                    startService(stopCountdownIntent);
                }

                AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                Checks.requireNonNull(alarm, "Alarm service returned by system is null.");
                TimerFragment.cancelFinishAlarm(this,
                        alarm, uid, uuid, startedAt, deadline, sessionType
                );

            } else {
                // READY_TO_START, a missing state or any unknown text ends up here.
                throw new AssertionError("Unexpected session state: " + state);
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged; it does not change the timer.
            Timber.d("Message Notification Body: %s", remoteMessage.getNotification().getBody());
        }
    }
}
