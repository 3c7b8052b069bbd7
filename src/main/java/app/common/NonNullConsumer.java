/*
 * Adapts a Kotlin one-argument function into a lifecycle Observer; null emissions never reach the
 * callback, and the callback's Unit result is discarded.
 */
package app.common;

import androidx.annotation.NonNull;

import androidx.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NonNullConsumer<T> implements Observer<T> {

    @NonNull
    public final Function1<T, Unit> callback;

    public NonNullConsumer(@NonNull Function1<T, Unit> callback) {
        this.callback = callback;
    }

    // Forwards only non-null values to the callback
    @Override
    public final void onChanged(T value) {
        if (value != null) {
            this.callback.invoke(value);
        }
    }
}
