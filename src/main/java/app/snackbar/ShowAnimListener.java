/*
 * Animator listener that fades in the content view of a bottom bar. When the animation starts, it
 * makes the child s transparent and fades it to opaque over 180 ms after a 70 ms delay. It does
 * the same for t only when t is visible. When the animation ends, it calls the bar's e method.
 */
package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public class ShowAnimListener extends AnimatorListenerAdapter {

    public final BaseTransientBottomBar bar;

    public ShowAnimListener(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        bar.e();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Fade the message (and the action, if shown) in after a short delay.
        SnackbarContentLayout contentView = (SnackbarContentLayout) bar.d;
        // Setting alpha to 0 first keeps the view hidden during the 70 ms delay instead of showing
        // it at whatever alpha it had before.
        contentView.s
                .setAlpha(0);
        ViewPropertyAnimator messageAnimator =
                contentView.s
                        .animate()
                        .alpha(1)
                        .setDuration(180)
                        .setStartDelay(70);
        messageAnimator.start();

        // A t that is not visible keeps its current alpha and is not animated.
        if (contentView.t.getVisibility() == View.VISIBLE) {
            contentView.t
                    .setAlpha(0);
            ViewPropertyAnimator actionAnimator =
                    contentView.t
                            .animate()
                            .alpha(1)
                            .setDuration(180)
                            .setStartDelay(70);
            actionAnimator.start();
        }
    }
}
