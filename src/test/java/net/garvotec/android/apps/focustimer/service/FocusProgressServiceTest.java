/*
 * Runs the progress service for a countdown type and the stopwatch type, lets 90 seconds pass and
 * reads its ongoing notification. The title comes from the type and the text shows time remaining
 * or elapsed. A tap opens the main screen, and the one Stop action is aimed at the finish service.
 * The test then sends the stop-countdown intent to the same running service. It checks that the
 * notification is gone, the service stopped itself and stats recalculation was started. Because
 * the stop removes the shared notification id, each pass of the loop starts clean.
 */
package net.garvotec.android.apps.focustimer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.garvotec.android.apps.focustimer.service.TimerTestSupport.drainStartedServices;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.utils.EnumUtils;

/** The app's classes are instrumented so their clock is Robolectric's, moved on by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"net.garvotec", "app", "tickers"})
public class FocusProgressServiceTest {

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void notificationShowsTheTimeLeftOrElapsedAndItsStopActionEndsTheSession() {
        for (SessionType type : new SessionType[]{SessionType.WORK, SessionType.STOPWATCH}) {
            long now = ShadowSystem.currentTimeMillis();
            // The deadline is 25 minutes after now. After 90 s a countdown shows 25:00 - 1:30 =
            // 23:30 left, while the stopwatch shows 1:30 elapsed whatever the deadline.
            Intent start = FocusProgressService.createStartCountdownIntent(app, "localUser1", UUID.randomUUID().toString(), type, now, now + 25 * 60000L);
            ServiceController<FocusProgressService> controller = Robolectric.buildService(FocusProgressService.class, start).create().startCommand(0, 1);
            // Advances the clock the instrumented code reads and runs the looper's timed
            // callbacks, so the notification reflects 90 s of progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));

            Notification progress = notifications.getNotification(R.id.focus_progress_service_notification);
            assertEquals(app.getString(type.buttonTextResId), progress.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(type.isCountdown ? "Remaining: 23:30" : "Elapsed: 1:30", progress.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(MainActivity.class.getName(), shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());
            Notification.Action stop = progress.actions[0];
            assertEquals("Stop", stop.title.toString());
            assertEquals(R.drawable.ic_stop_white_24dp, stop.getIcon().getResId());
            Intent stopIntent = shadowOf(stop.actionIntent).getSavedIntent();
            assertEquals(FocusPeriodFinishService.class.getName(), stopIntent.getComponent().getClassName());
            // Stopping ends a countdown as ABORTED but a stopwatch as FINISHED.
            assertEquals(type.isCountdown ? SessionState.ABORTED : SessionState.FINISHED,
                    EnumUtils.getEnumExtra(stopIntent, FocusPeriodFinishService.EXTRA_SESSION_STATE, SessionState.class));

            // Draining first ensures the recalculation checked below comes from this stop.
            drainStartedServices();
            // Sent to the same controller as start id 2, so the running instance handles the stop.
            controller.withIntent(FocusProgressService.createStopCountdownIntent(app)).startCommand(0, 2);
            assertNull(notifications.getNotification(R.id.focus_progress_service_notification));
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            assertEquals(StatsReCalculationService.class.getName(), drainStartedServices().get(0).getComponent().getClassName());
        }
    }
}
