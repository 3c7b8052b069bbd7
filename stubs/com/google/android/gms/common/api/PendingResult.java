/*
 * Stand-in for Play services' PendingResult (com.google.android.gms:play-services-base): the result
 * of a call that may finish later. Callbacks run on the main thread, after the call that set them
 * has returned, as with the real one.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PendingResult<R extends Result> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ResultCallback<? super R>> callbacks = new ArrayList<>();
    private R result;

    /** Sets the result and hands it to the callbacks already set. */
    public void setResult(R result) {
        // A second call here replaces the result and posts it to the waiting callbacks again. Play
        // services' pending results throw IllegalStateException once a result has already been
        // set.
        this.result = result;
        for (ResultCallback<? super R> callback : callbacks) {
            deliver(callback);
        }
        callbacks.clear();
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        if (result != null) {
            deliver(callback);
        } else {
            callbacks.add(callback);
        }
    }

    boolean isReady() {
        return result != null;
    }

    R getResult() {
        return result;
    }

    private void deliver(ResultCallback<? super R> callback) {
        final R delivered = result;
        mainHandler.post(() -> callback.onResult(delivered));
    }
}
