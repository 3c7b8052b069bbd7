/*
 * Checks that push messages reaching the messaging service become local timer work. A STARTED
 * message starts the progress countdown, which shows its notification and schedules a finish alarm
 * at the message's deadline. An ABORTED message for the same session removes both. A second test
 * checks that a new token arriving while signed out leads to signing back in as the same user and
 * storing the token under that user. The helper builds a fresh service for every message and reads
 * back the service it started, so each test follows the chain one hop at a time.
 */
package net.garvotec.android.apps.focustimer.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.UUID;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;
import net.garvotec.android.apps.focustimer.service.FocusProgressService;

@RunWith(RobolectricTestRunner.class)
public class WebCommunicationMessagingServiceTest {

    /**
     * The Robolectric application, whose shadow records started services and which supplies the
     * alarm and notification managers checked below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service and hands it a remote message with the session fields, then returns the
     * next service intent the application recorded. Numbers go in as decimal strings because
     * message data holds only strings. The sender, user, session type and countdown flag are the
     * same for every call.
     */
    private Intent deliver(String state, String uuid, long startedAt, long deadline) {
        Robolectric.buildService(WebCommunicationMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                        .addData("state", state).addData("uuid", uuid).addData("userId", "remoteUser1")
                        .addData("deadline", String.valueOf(deadline)).addData("startedAt", String.valueOf(startedAt))
                        .addData("sessionType", "WORK").addData("countdownSession", "true").build());
        // Takes one recorded start off the queue. If the message started nothing this is null, and
        // the caller's getAction call fails.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startedMessageStartsProgressAndFinishAlarmAndStoppedMessageStopsThem() {
        String uuid = UUID.randomUUID().toString();
        // The session began a minute ago and runs 25 minutes, so its deadline is 24 minutes ahead
        // and the alarm is still pending when checked.
        long startedAt = ShadowSystem.currentTimeMillis() - 60_000L;
        long deadline = startedAt + 25 * 60_000L;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent start = deliver("STARTED", uuid, startedAt, deadline);
        assertEquals(FocusProgressService.ACTION_START_COUNTDOWN, start.getAction());
        // The intent produced by the message is fed to a real progress service, so the service's
        // own effects (notification and finish alarm) can be checked.
        ServiceController<FocusProgressService> progress = Robolectric.buildService(FocusProgressService.class, start)
                .create().startCommand(0, 1);
        shadowOf(progress.get().mCountDownTimer).invokeTick(1000L); // Robolectric's timer ticks on request
        assertNotNull("progress notification shown",
                shadowOf(notifications).getNotification(R.id.focus_progress_service_notification));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time must equal the deadline exactly: with startedAt at now minus 60000, the
        // alarm is due at now plus 1440000.
        assertEquals("finish alarm at the deadline", deadline, alarm.getTriggerAtMs());
        // The alarm's pending intent must name the finish service and carry this session's start
        // time and uuid, so the finish is matched to this session.
        Intent finish = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FocusPeriodFinishService.class.getName(), finish.getComponent().getClassName());
        assertEquals(startedAt, finish.getLongExtra(FocusPeriodFinishService.EXTRA_SESSION_STARTED_AT, 0));
        assertEquals(uuid, finish.getStringExtra(FocusPeriodFinishService.EXTRA_SESSION_UUID));

        // The same uuid and times, so the stop names the running session.
        Intent stop = deliver("ABORTED", uuid, startedAt, deadline);
        assertEquals(FocusProgressService.ACTION_STOP_COUNTDOWN, stop.getAction());
        // The stop goes to the same controller as start id 2, so the already running instance
        // handles it.
        progress.withIntent(stop).startCommand(0, 2);
        assertNull("progress notification removed",
                shadowOf(notifications).getNotification(R.id.focus_progress_service_notification));
        // An empty list shows the cancel matched the pending intent that scheduled the finish.
        assertTrue("finish alarm cancelled", alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void newTokenIsStoredUnderTheUserAfterSigningInWithTheStoredToken() {
        AppStarter.startSignedIn();
        // The uid is kept so that, after signing out, the test can check that the same user signed
        // back in.
        String uid = AppStarter.uid();
        // Signed out, storing the token first needs a sign-in again.
        FirebaseAuth.getInstance().signOut();
        // The action and the "token" extra are the ones Firebase messaging uses to deliver a new
        // token, so the service's token callback runs through its normal start path.
        Robolectric.buildService(WebCommunicationMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm:a?>~token"))
                .create().startCommand(0, 1);
        // Lets the sign-in and the database write finish before anything is read back.
        AppStarter.idle();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        Object stored = AppStarter.read("notificationTokensEncoded/" + uid + "/ZmNtOmE_Pn50b2tlbg").getValue();
        // A Long is stored under the token's key: the time it came, not the token itself.
        assertTrue("token stored with the time it came", stored instanceof Long);
    }
}
