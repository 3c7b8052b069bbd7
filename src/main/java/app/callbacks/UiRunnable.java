/*
 * Packs five unrelated UI jobs into one Runnable. Each constructor overload fixes a task id from 0
 * to 4 and stores its target. run switches on that id and casts the target back to the matching
 * type. The jobs are: recreating a themed activity, placing a floating button over an options
 * container, scrolling a calendar to a preferred hour, refreshing a service's locale, and drawing
 * and fading a placeholder highlight over an overlay's child views.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Iterator;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.fragment.LogFragment;
import net.garvotec.android.apps.focustimer.service.FocusProgressService;
import net.garvotec.android.apps.focustimer.view.DummyContentOverlay;
import net.garvotec.android.apps.focustimer.view.ScheduleCalendarView;

import app.util2.CommonUtils;
import app.focustimer.core.PreferencesHelper;

public final class UiRunnable implements Runnable {
    /**
     * Both fields are final and set only by the constructors, so the id always matches the runtime
     * type of target, and the casts in run depend on that.
     */
    public final int taskId;
    public final Object target;

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                ((BaseThemedActivity) this.target).recreate();
                return;
            }
            case 1: {
                final ExportDataActivity exportDataActivity = (ExportDataActivity) this.target;
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)exportDataActivity.mFab.getLayoutParams();
                // The top margin puts the button's vertical centre on the container's top edge.
                // For example, a container top of 400 and a button height of 112 give a margin of
                // 344, so the button spans 344 to 456. Both values are zero until layout has run.
                layoutParams.topMargin = exportDataActivity.mOptionsContainer.getTop() - exportDataActivity.mFab.getHeight() / 2;
                exportDataActivity.mFab.setLayoutParams(layoutParams);
                // Both views are shown only after they have been positioned.
                exportDataActivity.mFab.setVisibility(View.VISIBLE);
                exportDataActivity.mOptionsContainer.setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                final LogFragment logFragment = (LogFragment) this.target;
                final Context context = logFragment.getContext();
                // A fragment that is not attached has no context, and then nothing is scrolled.
                if (context != null) {
                    final ScheduleCalendarView calendarView = logFragment.mCalendarView;
                    final int autoScrollHour = PreferencesHelper.getIntPreference(context, R.string.preferences_key_office_hours_auto_scroll_to);
                    // The x offset is the number of minutes from the grid's start hour to the
                    // chosen hour, times the grid width, divided by the visible minutes. For
                    // example, hour 9, start hour 6, width 2400 and 1440 visible minutes give (540
                    // - 360) * 2400 / 1440 = 300. Multiplying before the integer division keeps
                    // the result exact.
                    calendarView.mHorizontalScrollView.smoothScrollTo((autoScrollHour * 60 - calendarView.mCalendarGridView.getStartHour() * 60) * calendarView.mCalendarGridView.getWidth() / calendarView.mCalendarGridView.getVisibleMinutes(), 0);
                    return;
                }
                return;
            }
            case 3: {
                final FocusProgressService focusProgressService = (FocusProgressService) this.target;
                focusProgressService.mLocale = CommonUtils.getLocale(focusProgressService);
                return;
            }
            case 4: {
                final DummyContentOverlay dummyContentOverlay = (DummyContentOverlay) this.target;
                final int width = dummyContentOverlay.getWidth();
                final int height = dummyContentOverlay.getHeight();
                // A view that has not been measured yet has no area to draw, so the overlay is
                // simply marked loaded; the same happens when there is no display.
                if (width == 0 || height == 0) {
                    dummyContentOverlay.setLoaded(true);
                    return;
                }
                final Display display = dummyContentOverlay.getDisplay();
                if (display != null) {
                    // Real display metrics are used so that the bitmap gets the display's density.
                    display.getRealMetrics(dummyContentOverlay.displayMetrics);
                    dummyContentOverlay.bitmap = Bitmap.createBitmap(dummyContentOverlay.displayMetrics, width, height, Bitmap.Config.ARGB_8888);
                    dummyContentOverlay.canvas = new Canvas(dummyContentOverlay.bitmap);
                    dummyContentOverlay.getGlobalVisibleRect(dummyContentOverlay.visibleRect);
                    dummyContentOverlay.rects.clear();
                    // The overlay's global visible left and top are passed as offsets for the
                    // collected rectangles.
                    dummyContentOverlay.collectViewRects(dummyContentOverlay, dummyContentOverlay.rects, dummyContentOverlay.visibleRect.left, dummyContentOverlay.visibleRect.top);
                    // The bitmap is cleared to fully transparent, so only the rounded rectangles
                    // drawn next are visible.
                    dummyContentOverlay.bitmap.eraseColor(0);
                    final float cornerRadius = dummyContentOverlay.getResources().getDimensionPixelSize(R.dimen.round_rect_corner);
                    final Iterator<RectF> iterator = dummyContentOverlay.rects.iterator();
                    while (iterator.hasNext()) {
                        dummyContentOverlay.canvas.drawRoundRect(iterator.next(), cornerRadius, cornerRadius, dummyContentOverlay.paint);
                    }
                    dummyContentOverlay.placeholderView.setImageBitmap(dummyContentOverlay.bitmap);
                    // fade the highlight in, then out again
                    final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setInterpolator(dummyContentOverlay.getContext(), android.R.interpolator.decelerate_cubic);
                    fadeIn.setDuration(1500L);
                    fadeIn.setFillAfter(true);
                    final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setInterpolator(dummyContentOverlay.getContext(), android.R.interpolator.accelerate_cubic);
                    // The fade-out starts when the 1500 ms fade-in ends, so the whole set lasts
                    // 3000 ms.
                    fadeOut.setStartOffset(fadeIn.getDuration());
                    fadeOut.setDuration(1500L);
                    fadeOut.setFillAfter(true);
                    final AnimationSet set = new AnimationSet(true);
                    set.addAnimation(fadeIn);
                    set.addAnimation(fadeOut);
                    set.setFillAfter(true);
                    final long totalDuration = fadeIn.getDuration() + fadeOut.getDuration();
                    final ImageView imageView = dummyContentOverlay.placeholderView;
                    // The runnable is scheduled for totalDuration, the moment both fades have
                    // finished.
                    dummyContentOverlay.postDelayed(new DummyContentOverlay.AnimationLooper(dummyContentOverlay, set, imageView, totalDuration), totalDuration);
                    dummyContentOverlay.placeholderView.startAnimation(set);
                    return;
                }
                dummyContentOverlay.setLoaded(true);
            }
        }
    }

    /**
     * Each overload fixes the task id for its target type; this pairing is what makes the casts in
     * run valid.
     */
    public UiRunnable(BaseThemedActivity target) {
        this.taskId = 0;
        this.target = target;
    }

    public UiRunnable(ExportDataActivity target) {
        this.taskId = 1;
        this.target = target;
    }

    public UiRunnable(LogFragment target) {
        this.taskId = 2;
        this.target = target;
    }

    public UiRunnable(FocusProgressService target) {
        this.taskId = 3;
        this.target = target;
    }

    public UiRunnable(DummyContentOverlay target) {
        this.taskId = 4;
        this.target = target;
    }
}
