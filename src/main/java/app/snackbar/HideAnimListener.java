/*
 * Animator listener that fades out the content view of a bottom bar. When the animation starts, it
 * fades the child s from opaque to transparent over 180 ms with no delay. It does the same for t,
 * but only while t is visible. When the animation ends, it passes the stored event to the bar's d
 * method.
 */
package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public class HideAnimListener extends AnimatorListenerAdapter {

    public final BaseTransientBottomBar bar;
    /**
     * Passed unchanged to bar.d once the animation ends.
     */
    public final int event;

    public HideAnimListener(BaseTransientBottomBar bar, int event) {
        this.bar = bar;
        this.event = event;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        bar.d(event);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Fade the message (and the action, if shown) out right away.
        SnackbarContentLayout contentView = (SnackbarContentLayout) bar.d;
        // The cast requires bar.d to be a SnackbarContentLayout. Alpha is reset to 1 first, so the
        // fade always starts fully opaque even if an earlier animation left it partly faded.
        contentView.s.setAlpha(1);
        ViewPropertyAnimator messageAnimator =
                contentView.s
                        .animate()
                        .alpha(0)
                        .setDuration(180)
                        .setStartDelay(0);
        messageAnimator.start();

        // A t that is not visible is neither animated nor given a new alpha.
        if (contentView.t.getVisibility() == View.VISIBLE) {
            contentView.t.setAlpha(1);
            ViewPropertyAnimator actionAnimator =
                    contentView.t
                            .animate()
                            .alpha(0)
                            .setDuration(180)
                            .setStartDelay(0);
            actionAnimator.start();
        }
    }
}
