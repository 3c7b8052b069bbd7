/*
 * Static helper for preference layouts that set text and colour on a TextView in one call.
 */
package viewutils;

import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

/**
 * Sets the text and text colour of a TextView found in a preference's view holder.
 */
public final class TextBinder {
    private TextBinder() {
    }

    public static void bindText(PreferenceViewHolder holder, int viewId, CharSequence text, int color) {
        // The id must resolve to a view in the holder and that view must be a TextView; otherwise
        // the cast or the calls throw.
        TextView textView = (TextView) holder.findViewById(viewId);
        textView.setText(text);
        textView.setTextColor(color);
    }
}
