/*
 * A clickable text span that, when tapped, reports its placeholder string to a listener. The
 * listener is held through a SoftReference, so the span does not keep it strongly reachable. If
 * the listener has already been cleared, an ASSERT-level log is written instead. If the reference
 * itself is null, the click only redraws the widget.
 */
package app.common;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;

import kotlin.jvm.internal.Intrinsics;

public final class ClickableLinkSpan extends ClickableSpan {

    @Nullable
    public final SoftReference<PlaceholderClickListener> listenerRef;

    @NonNull
    public final String placeholder;

    public ClickableLinkSpan(@Nullable final SoftReference<PlaceholderClickListener> listener, @NonNull final String placeholder) {
        this.listenerRef = listener;
        this.placeholder = placeholder;
    }

    @Override
    public void onClick(@NonNull final View widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        // The redraw happens before the listener is looked up, so it occurs even when no listener
        // receives the click.
        widget.invalidate();
        if (listenerRef != null) {
            PlaceholderClickListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPlaceholderClick(placeholder);
            } else {
                AppLogger.wtf("Link listener reference is null");
            }
        }
    }
}
