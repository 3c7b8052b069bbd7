package app.common;

import androidx.annotation.NonNull;

import d1.p_2;

import ea.l_2;

public final class NonNullConsumer<T> implements p_2<T> {

    @NonNull
    public final l_2<T, u9.l_2> target;

    public NonNullConsumer(@NonNull l_2<T, u9.l_2> callback) {
        this.target = callback;
    }

    // Forwards only non-null values to the callback
    @Override
    public final void a(T value) {
        if (value != null) {
            this.target.g(value);
        }
    }
}
