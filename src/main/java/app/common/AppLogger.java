/*
 * Static logging front end: each level method passes its priority, an optional throwable, a format
 * message and its arguments to the shared printer function. Class initialisation picks that
 * printer once, preferring the Timber forwarder and otherwise the Android log printer. Because the
 * printer field is public and mutable, callers can swap it after initialisation. The mask helper
 * hides values in log text, and the enabled flag turns that masking off.
 */
package app.common;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function4;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class AppLogger {

    public static final AppLogger INSTANCE = new AppLogger();

    @NonNull
    static public Function4<Integer, Throwable, String, Object[], Unit> printer;

    static public boolean enabled = true;

    static {
        printer = AndroidLogPrinter.INSTANCE;
        // The call only forces Timber to load. A missing library surfaces as a linkage Error
        // rather than an Exception, which is why the catch takes Throwable; the printer then stays
        // the Android one set just above.
        try {
            // Fails when Timber is not on the classpath
            final List<Timber.Tree> trees = Timber.forest();
            printer = TimberForwarder.INSTANCE;
            Log.i("AndroidCommons", "Using Timber Debug Tree.");
        } catch (Throwable err) {
            Log.w("AndroidCommons", "Timber Debug Tree not found on classpath. Falling back to Android implementation of logging.", err);
        }
    }


    @NonNull
    public final String mask(@Nullable Object value) {
        String s = String.valueOf(value);
        if (!enabled) {
            return s;
        }
        if (enabled) {
            StringBuilder builder;
            byte keptChars;
            if (s.length() >= 0 && 5 >= s.length()) {
                return "*****";
            } else if (6 <= s.length() && 10 >= s.length()) {
                builder = new StringBuilder();
                keptChars = 3;
            } else {
                builder = new StringBuilder();
                keptChars = 5;
            }

            String prefix = s.substring(0, keptChars);
            Intrinsics.checkNotNullExpressionValue(prefix, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            StringBuilder masked = builder.append(prefix).append("*****");
            int length = s.length();
            String suffix = s.substring(length - keptChars, s.length());
            Intrinsics.checkNotNullExpressionValue(suffix, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            return masked.append(suffix).toString();
        }
        return s;
    }

    static public final void debug(@NonNull final String message, @NonNull final Object... any) {
        log(Log.DEBUG, null, message, Arrays.copyOf(any, any.length));
    }

    static public final void log(final int priority, @Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        printer.invoke(priority, throwable, message, Arrays.copyOf(args, args.length));
    }

    static public final void error(@NonNull final String message, @NonNull final Object... any) {
        log(Log.ERROR, null, message, Arrays.copyOf(any, any.length));
    }

    static public final void info(@NonNull final String message, @NonNull final Object... any) {
        log(Log.INFO, null, message, Arrays.copyOf(any, any.length));
    }

    static public final void warn(@NonNull final String message, @NonNull final Object... any) {
        log(Log.WARN, null, message, Arrays.copyOf(any, any.length));
    }

    static public final void wtf(@NonNull final String message, @NonNull final Object... any) {
        log(Log.ASSERT, null, message, Arrays.copyOf(any, any.length));
    }

    /**
     * This is the only level method that passes a throwable on; it logs at ASSERT priority like
     * wtf.
     */
    static public final void wtfWithThrowable(@NonNull final Throwable throwable, @NonNull final String message, @NonNull final Object... any) {
        log(Log.ASSERT, throwable, message, Arrays.copyOf(any, any.length));
    }

}
