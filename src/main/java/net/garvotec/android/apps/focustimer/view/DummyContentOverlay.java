/*
 * Covers content with a placeholder image while it loads, and can walk a view tree to collect the
 * on-screen rectangles of its leaf views relative to an origin. onFinishInflate creates the
 * placeholder, a light-gray fill paint and display metrics, adds the placeholder over the inflated
 * children and posts a draw task. setLoaded hides or shows the placeholder. AnimationLooper
 * restarts an animation on a fixed delay for as long as its view stays visible.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collection;

import timber.log.Timber;

import app.callbacks.UiRunnable;

public class DummyContentOverlay extends FrameLayout {

    public static final int DEFAULT_VALUE = 0;
    /**
     * collectViewRects adds to whatever collection it is given and never clears it.
     */
    public final Collection<RectF> rects = new ArrayList<>();
    public final Rect visibleRect = new Rect();
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
    public DisplayMetrics displayMetrics;
    public ImageView placeholderView;

    public DummyContentOverlay(final Context context,
                               final AttributeSet attrs) {
        super(context, attrs);
        // With layout transitions off, adding the placeholder or changing its visibility takes
        // effect at once, without animation.
        setLayoutTransition(null);
    }

    public final void scheduleDraw() {
        // post queues the task on the UI thread instead of running it inside this call.
        post(new UiRunnable(this));
    }

    /**
     * Walks depth-first from the last child to the first. View groups are descended into, not
     * recorded, and the placeholder and floating action buttons are skipped. Each leaf's global
     * visible rectangle is shifted by the offsets: global (100,300)-(200,350) with offsets (0,250)
     * becomes (100,50)-(200,100). The offsets stay the same at every depth because global
     * coordinates already include the parents' positions.
     */
    public void collectViewRects(final ViewGroup parent,
                                 final Collection<RectF> rects, final int offsetX, final int offsetY) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                collectViewRects((ViewGroup) child, rects, offsetX, offsetY);
            } else if (child != null && child != placeholderView && !(child instanceof FloatingActionButton)) {
                final Rect globalVisibleRect = new Rect();
                child.getGlobalVisibleRect(globalVisibleRect);

                final Rect transformedRect = new Rect();
                transformedRect.set(globalVisibleRect.left - offsetX, globalVisibleRect.top - offsetY,
                        globalVisibleRect.right - offsetX, globalVisibleRect.bottom - offsetY);
                Timber.d("View found: %s -> rect is %s -> %s",
                        child.getClass().getSimpleName(), globalVisibleRect, transformedRect);
                rects.add(new RectF(transformedRect));
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The placeholder is created after inflation, so addView below puts it after the inflated
        // children and it is drawn over them.
        placeholderView = new ImageView(getContext());

        final LayoutParams layoutParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        placeholderView.setLayoutParams(layoutParams);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);

        displayMetrics = new DisplayMetrics();

        addView(placeholderView);

        scheduleDraw();
    }

    /**
     * When loaded, any animation on the placeholder is cleared; an AnimationLooper also stops
     * rescheduling once it sees the view is no longer VISIBLE.
     */
    public void setLoaded(final boolean isLoaded) {
        if (isLoaded) {
            placeholderView.setVisibility(GONE);
            placeholderView.clearAnimation();
        } else {
            placeholderView.setVisibility(VISIBLE);
        }
    }

    // Restarts the animation and reschedules itself while the view stays visible
    public static class AnimationLooper implements Runnable {
        public final AnimationSet animationSet;
        public final ImageView view;
        public final long delay;
        public final DummyContentOverlay overlay;

        public AnimationLooper(final DummyContentOverlay overlay,
                               final AnimationSet animationSet, final ImageView view, final long delay) {
            this.animationSet = animationSet;
            this.view = view;
            this.delay = delay;
            this.overlay = overlay;
        }

        /**
         * Each run starts the set and, while the view is still VISIBLE, posts a new looper on the
         * overlay after delay ms. Example: delay 1500 restarts it every 1.5 s. Hiding the view
         * ends the loop after at most one more start.
         */
        @Override
        public void run() {
            animationSet.start();
            if (view.getVisibility() == VISIBLE) {
                overlay.postDelayed(
                        new AnimationLooper(overlay, animationSet, view, delay),
                        delay);
            }
        }
    }
}
