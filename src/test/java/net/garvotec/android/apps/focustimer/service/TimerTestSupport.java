/*
 * Helpers for Robolectric tests of the timer's finish service. startFinishService builds
 * FocusPeriodFinishService from the given intent and swaps its executor for an InlineExecutor. It
 * then sends the start command, so any work the service submits runs synchronously on the test
 * thread, and returns the live instance. drainStartedServices empties the shadow application's
 * queue of started-service intents.
 */
package net.garvotec.android.apps.focustimer.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import net.garvotec.android.apps.focustimer.AppStarter;

/** Test helper for the timer's tests: the finish service run as Android runs it, and the database. */
public final class TimerTestSupport {

    private TimerTestSupport() {
    }

    /** Starts the finish service with the intent and runs its queued work at once, on this thread. */
    public static FocusPeriodFinishService startFinishService(Intent intent) {
        ServiceController<FocusPeriodFinishService> controller = Robolectric.buildService(FocusPeriodFinishService.class, intent).create();
        // The executor is set after create() but before startCommand, so work submitted during the
        // start runs inside startCommand itself.
        controller.get().executor = new InlineExecutor();
        // The start command is sent with flags 0 and start id 1.
        controller.startCommand(0, 1);
        AppStarter.idle();
        return controller.get();
    }

    /** The services started since the last call, oldest first. */
    public static List<Intent> drainStartedServices() {
        List<Intent> result = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns. A second drain right
        // after therefore gives an empty list, and the loop stops at the first null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            result.add(i);
        }
        return result;
    }


    /** Runs each submitted task at once on the calling thread. */
    static final class InlineExecutor extends AbstractExecutorService {
        @Override
        public void execute(Runnable command) {
            command.run();
        }

        /**
         * Shutdown does nothing: isShutdown and isTerminated stay false, and awaitTermination
         * returns true at once, so the executor keeps running tasks after shutdown.
         */
        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    }
}
