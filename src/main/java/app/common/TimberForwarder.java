/*
 * A printer function that hands each log call to Timber's static log with the same priority,
 * throwable, message and a copy of the arguments. Formatting and output are left to whichever
 * Timber trees are planted; AppLogger selects this printer when Timber loads.
 */
package app.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import timber.log.Timber;

import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Lambda;

import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class TimberForwarder extends Lambda<Unit> implements Function4<Integer, Throwable, String, Object[], Unit> {

    public final static TimberForwarder INSTANCE = new TimberForwarder();

    public TimberForwarder() {
        super(4);
    }

    @Override
    @NonNull
    public Unit invoke(@Nullable Integer priority, @Nullable Throwable throwable, @Nullable String message, @NonNull Object[] any) {
        Intrinsics.checkNotNullParameter(any, "any");
        Object[] copy = Arrays.copyOf(any, any.length);
        Objects.requireNonNull(Timber.Forest);
        // The priority is unboxed to an int here, so a null priority throws even though the
        // parameter is marked nullable.
        Timber.log(priority, throwable, message, copy);
        return Unit.INSTANCE;
    }
}
