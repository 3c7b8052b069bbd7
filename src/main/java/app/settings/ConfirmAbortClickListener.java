/*
 * Handles the confirm button of an abort dialog by asking the session-finishing service to stop
 * the timer fragment's current session as ABORTED. The intent carries the user id and the
 * session's uuid, type, start time and deadline, all read from the fragment held by the callback.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import net.garvotec.android.apps.focustimer.fragment.SessionTagsLoadCallback;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

public final class ConfirmAbortClickListener implements DialogInterface.OnClickListener {
    public final SessionTagsLoadCallback callback;
    public final Context context;

    public ConfirmAbortClickListener(SessionTagsLoadCallback sessionTagsLoadCallback, Context context) {
        this.callback = sessionTagsLoadCallback;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The index of the clicked button, i, is ignored.
        SessionTagsLoadCallback sessionTagsLoadCallback = this.callback;
        TimerFragment timerFragment = sessionTagsLoadCallback.fragment;
        Intent intent = FocusPeriodFinishService.createStopSessionIntent(context, timerFragment.userId, timerFragment.currentSession.getUuid(), sessionTagsLoadCallback.fragment.currentSession.getSessionTypeEx(), SessionState.ABORTED, sessionTagsLoadCallback.fragment.currentSession.getStartedAt(), sessionTagsLoadCallback.fragment.currentSession.getDeadline(), true);
        // From API 26 background apps cannot start plain services, so startForegroundService is
        // used, and the service then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
