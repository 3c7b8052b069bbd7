/*
 * Formats a log message with its arguments, appends the stack trace of an optional throwable, and
 * writes the result to the Android log under one fixed tag. A single shared instance acts as a
 * four-argument function (priority, throwable, message, arguments), so it can be stored wherever
 * that function type is expected.
 */
package app.common;

import android.util.Log;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Lambda;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class AndroidLogPrinter extends Lambda<Unit> implements Function4<Integer, Throwable, String, Object[], Unit> {

    @NonNull
    public final static AndroidLogPrinter INSTANCE = new AndroidLogPrinter();

    public AndroidLogPrinter() {
        super(4);
    }

    @Override
    @NonNull
    public Unit invoke(@NonNull Integer priority, Throwable throwable, String message, Object[] any) {
        Intrinsics.checkNotNullParameter(any, "any");
        String formatted;
        if (message != null) {
            // A null message skips formatting, so the arguments are ignored and only the stack
            // trace, if any, is logged. A message whose format specifiers don't match the
            // arguments makes String.format throw instead of logging.
            formatted = String.format(message, Arrays.copyOf(any, any.length));
            Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
        } else {
            formatted = "";
        }


        StringBuilder sb = new StringBuilder();
        sb.append(formatted);

        if (throwable != null) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            // The trace text follows the message directly, with no separator added between them.
            throwable.printStackTrace(pw);
            pw.flush();
            String stackTrace = sw.toString();
            Intrinsics.checkNotNullExpressionValue(stackTrace, "sw.toString()");
            sb.append(stackTrace);
        }
        Log.println(priority, "AndroidCommons", sb.toString());
        return Unit.INSTANCE;
    }

}
