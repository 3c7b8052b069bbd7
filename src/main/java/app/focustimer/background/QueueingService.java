/*
 * Base for started services that run each intent's action off the main thread and stop themselves
 * once no work is waiting. onStartCommand promotes the service to the foreground on Android O and
 * later, then wraps the intent in a ServiceActionTask for the executor. Subclasses do the real
 * work in handleIntent, which runs on the executor thread. tasksQueue is the executor's own queue;
 * ServiceActionTask reads its size after each task to decide when to call stopSelf. onDestroy
 * cancels the delayed handler callbacks and interrupts any running work.
 */
package app.focustimer.background;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.callbacks.DelayedAction;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

/**
 * Abstract base class for services that handle their intents' actions on a background executor.
 */
public abstract class QueueingService extends Service {

    /**
     * With zero core threads and an unbounded queue, ThreadPoolExecutor queues every task and
     * starts a single worker when none is alive. The maximum of three is never reached, so tasks
     * run one at a time in submission order.
     */
    public static final int CORE_POOL_SIZE = 0;
    public static final long NOTIFICATION_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Kept as a field so ServiceActionTask can check how many tasks are still waiting.
     */
    public BlockingQueue<Runnable> tasksQueue = new LinkedBlockingQueue<>();
    public ExecutorService executor = new ThreadPoolExecutor(CORE_POOL_SIZE, 3,
            0L, TimeUnit.MILLISECONDS,
            tasksQueue);
    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * service.
     */
    public final Handler handler = new Handler();
    /**
     * Built in onCreate and needed by startForeground in onStartCommand.
     */
    public Notification notification;

    public abstract void handleIntent(Intent intent);

    @Override
    public void onCreate() {
        Timber.v("Service " + getClass() + " created.");
        super.onCreate();
        // The notification is built once per service instance and reused for every foreground
        // start.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "background_data_processing");

        notificationBuilder.setContentTitle(((FocusPeriodFinishService) this).getString(R.string.focus_period_finish_service_finishing));
        notificationBuilder.setSmallIcon(R.drawable.ic_more_horiz_black_24dp);
        notification = notificationBuilder.build();
        // The action runs one minute after creation unless onDestroy removes it first.
        handler.postDelayed(new DelayedAction(this), NOTIFICATION_DELAY_MILLIS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Timber.v("Service " + getClass() + " destroyed.");
        super.onDestroy();
        // A null token removes every pending callback and message on this handler, including the
        // delayed action.
        handler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts the running task and drops the ones still queued.
        executor.shutdownNow();
    }

    /**
     * Submits the intent's action to the executor; intents without an action are only logged.
     *
     * @param intent Intent carrying the action to handle.
     * @param flags Start flags.
     * @param startId Start id for this request.
     * @return Service start mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // The service is promoted to the foreground before the work is queued.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(R.id.widget_update_service_background_work_notification, notification);
                }
                executor.submit(new ServiceActionTask(action, QueueingService.this, intent));
                // Only intents with an action reach the executor and get START_STICKY; all other
                // cases fall back to the default start mode.
                return START_STICKY;
            } else {
                Timber.w("onStartCommand with null action");
            }
        } else {
            Timber.w("onStartCommand with null intent");
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
