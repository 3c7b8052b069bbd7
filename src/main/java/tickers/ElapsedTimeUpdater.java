/*
 * A Runnable that reads the fragment's current session and writes the formatted duration into its
 * mElapsedTime view; a caller posts it on each tick.
 */
package tickers;

import android.app.Activity;

import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;

/**
 * One tick of the timer tab's clock, run on the UI thread: shows the time left until the deadline
 * of a countdown session, or the time since the start of a stopwatch session.
 */
public final class ElapsedTimeUpdater implements Runnable {
    public final TimerFragment fragment;
    public final Activity activity;

    public ElapsedTimeUpdater(TimerFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Read into a local once, so the null check and the later use see the same session.
        final Session session = fragment.currentSession;
        // The session may have been cleared or ended by a listener between the tick and this run.
        if (session == null || fragment.state != TimerFragment.TimerState.STARTED || activity.isFinishing()) {
            return;
        }
        final long now = System.currentTimeMillis();
        // A countdown with its deadline at 10:25:00, run at 10:20:00, gives 300000 ms left. After
        // the deadline the value turns negative and goes to formatDuration as it is. A stopwatch
        // started at 10:00:00 gives 1200000 ms at 10:20:00.
        final long millis = session.getSessionTypeEx().isCountdown ? session.getDeadline() - now : now - session.getStartedAt();
        fragment.mElapsedTime.setText(DataFormatter.formatDuration(millis));
    }
}
