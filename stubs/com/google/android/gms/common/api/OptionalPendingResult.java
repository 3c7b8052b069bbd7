/*
 * Stand-in for Play services' OptionalPendingResult (com.google.android.gms:play-services-base): a
 * PendingResult whose result may be there at once (isDone/get) or come later through a callback.
 */
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    public boolean isDone() {
        return isReady();
    }

    public R get() {
        if (!isReady()) {
            throw new IllegalStateException(
                    "Result is not available. Check that isDone() returns true before calling get().");
        }
        return getResult();
    }
}
