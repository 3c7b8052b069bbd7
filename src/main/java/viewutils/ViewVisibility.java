/*
 * Maps a boolean to a visibility so callers skip the conditional; INVISIBLE is never used.
 */
package viewutils;

import android.view.View;

/**
 * Shows a view (VISIBLE) or removes it from the layout (GONE).
 */
public final class ViewVisibility {
    private ViewVisibility() {
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
