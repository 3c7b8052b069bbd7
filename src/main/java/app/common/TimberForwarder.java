package app.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import df.a_2$a;

import ea.r_2;

import app.collections.i_2;

import java.util.Arrays;
import java.util.Objects;

import o4.zf;

import u9.l_2;

public final class TimberForwarder extends i_2 implements r_2<Integer, Throwable, String, Object[], l_2> {

    public final static TimberForwarder INSTANCE = new TimberForwarder();

    public TimberForwarder() {
        super(4);
    }

    @Override
    @NonNull
    public l_2 h(@Nullable Integer priority, @Nullable Throwable throwable, @Nullable String message, @NonNull Object[] any) {
        zf.e(any, "any");
        // The trees get a copy, so none of them can change the caller's argument array.
        Object[] copy = Arrays.copyOf(any, any.length);
        Objects.requireNonNull((a_2$a) df.a_2.c);
        // Calls every tree in array order with the same priority, throwable, message and
        // arguments.
        df.a_2.b_2[] trees = df.a_2.b;
        for (df.a_2.b_2 tree : trees) {
            tree.h(priority, throwable, message, copy);
        }
        return l_2.a;
    }
}
