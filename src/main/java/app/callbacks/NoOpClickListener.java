/*
 * Click listener whose onClick does nothing; callers share the single NO_OP instance instead of
 * creating new ones.
 */
package app.callbacks;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener NO_OP;

    static {
        NO_OP = new NoOpClickListener();
    }

    @Override
    public final void onClick(final View view) {
        /* nop */
    }
}
