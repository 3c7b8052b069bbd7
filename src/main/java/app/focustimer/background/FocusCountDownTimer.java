/*
 * Keeps a progress notification for a running focus session up to date and tears the service down
 * when the countdown ends. Each tick reposts the notification through FocusProgressService,
 * showing either time left or time elapsed, depending on the session type. On finish it clears
 * both the progress and the session-finished notifications and stops the owning service.
 */
package app.focustimer.background;

import android.app.PendingIntent;
import android.os.CountDownTimer;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.service.FocusProgressService;

import timber.log.Timber;

public class FocusCountDownTimer extends CountDownTimer {

    /**
     * Intent attached to each reposted progress notification.
     */
    public final PendingIntent pendingIntent;
    public final FocusProgressService service;
    public final SessionType focusSession;
    public final long startTime;
    public final long endTime;
    public final String action;

    public FocusCountDownTimer(FocusProgressService service,
                               long millisInFuture,
                               long countDownInterval,
                               SessionType focusSession,
                               long endTime,
                               PendingIntent pendingIntent,
                               long startTime,
                               String action) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.focusSession = focusSession;
        this.endTime = endTime;
        this.pendingIntent = pendingIntent;
        this.startTime = startTime;
        this.action = action;
    }

    /**
     * The tick argument is ignored; the time shown is computed from the wall clock against the
     * stored bounds. For example, endTime minus now = 90000 means 90000 ms are shown as remaining.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (focusSession.isCountdown) {
            FocusProgressService.showProgressNotification(service, endTime - System.currentTimeMillis(),
                    R.string.focus_progress_service_notification_message, focusSession, pendingIntent);
        } else {
            FocusProgressService.showProgressNotification(service, System.currentTimeMillis() - startTime,
                    R.string.focus_count_up_progress_service_notification_message,
                    focusSession, pendingIntent);
        }
    }

    @Override
    public void onFinish() {
        // Both notifications are cancelled before stopSelf so none is left showing once the
        // service stops.
        service.mNotificationManager.cancel(R.id.focus_progress_service_notification);
        service.mNotificationManager.cancel(R.id.session_finished_notification_id);
        Timber.v("FocusProgressService: Finishing action: %s", action);
        service.stopSelf();
    }
}
