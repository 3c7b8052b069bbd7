package app.focustimer.background;

import android.content.Intent;

import timber.log.Timber;

/**
 * Runs one queued intent for a QueueingService and stops the service when no further tasks are
 * waiting.
 */
public final class ServiceActionTask implements Runnable {

    public final QueueingService service;
    public final String action;
    public final Intent intent;

    public ServiceActionTask(String action,
                             QueueingService service,
                             Intent intent) {
        this.action = action;
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            Timber.v("Task for action %s started", action);
            service.handleIntent(intent);
        } catch (Throwable t) {
            Timber.e(t, "Error handling action: %s", action);
        } finally {
            Timber.v("Task for action %s finished, tasksQueue size is %d", action, service.tasksQueue.size());
            // The queue holds only waiting tasks, not the one running, so zero means this was the
            // last pending task.
            if (service.tasksQueue.size() == 0) {
                service.stopSelf();
            }
        }
    }
}
