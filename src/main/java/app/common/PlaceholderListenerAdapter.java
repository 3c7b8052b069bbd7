/*
 * Bridges a Kotlin function that takes a string to PlaceholderClickListener, so a lambda can be
 * wrapped in the SoftReference that ClickableLinkSpan expects and receive the clicked placeholder
 * name.
 */
package app.common;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceholderListenerAdapter implements PlaceholderClickListener {

    @NonNull
    public final Function1<? super String, Unit> callback;

    public PlaceholderListenerAdapter(@NonNull final Function1<? super String, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onPlaceholderClick(@NonNull String placeholderName) {
        // A null name throws here, before the callback runs.
        Intrinsics.checkNotNullParameter(placeholderName, "placeholderName");
        callback.invoke(placeholderName);
    }
}
