package app.common;

import androidx.annotation.NonNull;

import ea.l_2;

import o4.zf;

public final class PlaceholderListenerAdapter implements PlaceholderClickListener {

    @NonNull
    public final l_2<? super String, u9.l_2> callback;

    public PlaceholderListenerAdapter(@NonNull final l_2<? super String, u9.l_2> callback) {
        this.callback = callback;
    }

    @Override
    public void onPlaceholderClick(@NonNull String placeholderName) {
        zf.e(placeholderName, "placeholderName");
        // The clicked placeholder name is passed to the callback unchanged.
        callback.g(placeholderName);
    }
}
