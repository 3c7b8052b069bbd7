/*
 * Tracks which work items may run by combining seven constraint controllers for battery, storage
 * and network state. replaceTrackedWork hands a new set of work specs to every controller,
 * detaching this tracker as their callback before the change and reattaching it after. When a
 * controller reports a constraint met, each reported id is checked again against all controllers,
 * and only ids that no controller blocks are passed on; unmet reports are passed on unchanged. All
 * state changes and checks run under one lock.
 */
package melvelix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import controllers.BatteryChargingController;
import controllers.BatteryNotLowController;
import controllers.ConstraintController;
import controllers.NetworkConnectedController;
import controllers.NetworkMeteredController;
import controllers.NetworkNotRoamingController;
import controllers.NetworkUnmeteredController;
import controllers.StorageNotLowController;

import executor.TaskExecutor;

import workmodel.WorkSpec;

import worklog.WorkLogger;

public class WorkConstraintsTracker implements ConstraintController.Callback {
    public static final String TAG = WorkLogger.tagWithPrefix("WorkConstraintsTracker");
    public final WorkConstraintsCallback mCallback;
    /**
     * canSchedule walks this array in order, so the first blocking controller is the one logged.
     */
    public final ConstraintController[] mConstraintControllers;
    public final Object mLock;

    public WorkConstraintsTracker(Context context,
                                  TaskExecutor taskExecutor,
                                  WorkConstraintsCallback listener) {
        // Controllers get the application context, which outlives any activity the caller passed.
        Context appContext = context.getApplicationContext();
        mCallback = listener;
        mConstraintControllers = new ConstraintController[]{
                new BatteryChargingController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor)
        };
        mLock = new Object();
    }

    public void replaceTrackedWork(Iterable<WorkSpec> workSpecs) {
        synchronized (mLock) {
            // 1. Clear the callback.
            for (ConstraintController controller : mConstraintControllers) {
                // Only controllers that currently have a callback are detached, and each is then
                // told of the null callback along with its current value.
                if (controller.callback != null) {
                    controller.callback = null;
                    controller.updateCallback(null, controller.currentValue);
                }
            }

            // 2. Replace the tracked work.
            for (ConstraintController controller : mConstraintControllers) {
                controller.replace(workSpecs);
            }

            // 3. Reset the callback.
            for (ConstraintController controller : mConstraintControllers) {
                // Controllers already pointing here are skipped; the rest get this tracker and
                // their current value through updateCallback.
                if (controller.callback != this) {
                    controller.callback = this;
                    controller.updateCallback(this, controller.currentValue);
                }
            }
        }
    }

    /**
     * Controllers tracking nothing are skipped; the others forget their ids and stop listening to
     * their tracker.
     */
    public void resetAll() {
        synchronized (mLock) {
            for (ConstraintController constraintController : mConstraintControllers) {
                if (!constraintController.matchingWorkSpecIds.isEmpty()) {
                    constraintController.matchingWorkSpecIds.clear();
                    constraintController.tracker.removeListener(constraintController);
                }
            }
        }
    }

    public boolean canSchedule(String workSpecId) {
        synchronized (mLock) {
            for (ConstraintController controller : mConstraintControllers) {
                Object currentValue = controller.currentValue;
                // A controller with no value yet never blocks; a constrained one blocks only ids
                // in its matching set, so a single match is enough to return false.
                if (currentValue != null && controller.isConstrained(currentValue)
                        && controller.matchingWorkSpecIds.contains(workSpecId)) {
                    WorkLogger.get().debug(TAG, String.format("Work %s constrained by %s", workSpecId, controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * A controller's constraint is met for these ids: the ones whose every constraint is now met
     * go to the listener.
     */
    @Override
    public void onConstraintMet(List<String> workSpecIds) {
        synchronized (mLock) {
            List<String> unconstrainedWorkSpecIds = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                // canSchedule takes mLock again; Java monitors are reentrant, so the nested lock
                // does not deadlock.
                if (canSchedule(workSpecId)) {
                    unconstrainedWorkSpecIds.add(workSpecId);
                }
            }
            if (mCallback != null) {
                // The listener is called even when every id was blocked, in which case it gets an
                // empty list.
                mCallback.onAllConstraintsMet(unconstrainedWorkSpecIds);
            }
        }
    }

    @Override
    public void onConstraintNotMet(List<String> workSpecIds) {
        synchronized (mLock) {
            if (mCallback != null) {
                mCallback.onAllConstraintsNotMet(workSpecIds);
            }
        }
    }
}
