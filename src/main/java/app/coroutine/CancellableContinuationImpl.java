/*
 * Decides the race between a caller waiting for a result and a resumer delivering it, using a
 * three-state flag that both sides claim by compare-and-set. If getResult claims it first, the
 * caller gets the suspended marker, and afterResume later dispatches the result to the intercepted
 * delegate. If afterResume claims it first, nothing is dispatched and getResult reads the stored
 * state directly, rethrowing a failure cause. A second claim from the same side finds the flag
 * already decided and throws IllegalStateException.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import continuations.Continuation;
import continuations.CoroutineContext;
import internal.DispatchedResumption;
import internal.ScopeCoroutine;
import intrinsics.Intrinsics;
import intrinsics.StateRecovery;
import suspension.CoroutineSingletons;

public final class CancellableContinuationImpl<T> extends ScopeCoroutine<T> {

    // 0 = undecided, 1 = suspended, 2 = resumed
    @SuppressWarnings("unused")
    private volatile int _decision = 0;

    /**
     * Lets compare-and-set work directly on the volatile int field; the name string must match the
     * field exactly or class initialization fails.
     */
    public static final AtomicIntegerFieldUpdater _decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(CancellableContinuationImpl.class, "_decision");

    public CancellableContinuationImpl(CoroutineContext context, final Continuation<? super T> delegate) {
        super(context, delegate);
    }

    @Override
    public void afterCompletion(Object result) {
        afterResume(result);
    }

    @Override
    public void afterResume(Object result) {
        boolean resumed = false;
        while (true) {
            int decision = _decision;
            if (decision != 0) {
                if (decision != 1) {
                    // A decision of 2 means a resume already happened, so a second resume is
                    // rejected.
                    throw new IllegalStateException("Already resumed".toString());
                }
                // already suspended: dispatch the result below
                break;
            }
            // Moving 0 to 2 records that the result arrived before getResult ran; getResult will
            // then read the state itself, so nothing is dispatched here.
            if (_decisionUpdater.compareAndSet(this, 0, 2)) {
                resumed = true;
                break;
            }
        }
        if (resumed) {
            return;
        }
        // Reached only when the decision was 1: the caller already got the suspended marker, so
        // the recovered result is resumed through the interceptor with mode 2.
        DispatchedResumption.resumeCancellable(Intrinsics.intercepted(delegate), StateRecovery.recoverResult(result, delegate), null, 2);
    }

    public final Object getResult() {
        boolean suspended = false;
        while (true) {
            int decision = _decision;
            if (decision != 0) {
                if (decision != 2) {
                    throw new IllegalStateException("Already suspended".toString());
                }
                // already resumed: return the state immediately
                break;
            }
            // Moving 0 to 1 claims suspension; the loop repeats only when a concurrent resume
            // changed the flag between the read and the compare-and-set.
            if (_decisionUpdater.compareAndSet(this, 0, 1)) {
                suspended = true;
                break;
            }
        }
        if (suspended) return CoroutineSingletons.COROUTINE_SUSPENDED;
        // Reached only when the decision was 2, so the completed state already exists; a
        // CompletedExceptionally state is rethrown instead of returned.
        Object state = ResultHelper.unbox(getState());
        if (state instanceof CompletedExceptionally) {
            throw sneakyThrow(((CompletedExceptionally) state).cause);
        }
        return state;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased, so checked throwables escape undeclared; the RuntimeException
        // return type lets callers write throw sneakyThrow(...).
        throw (E) thrown;
    }
}
