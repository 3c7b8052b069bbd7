/*
 * Passes View.OnLayoutChangeListener callbacks on to CalendarGridView.updateHourWidth.
 */
package ui;

import android.view.View;

import net.garvotec.android.apps.focustimer.view.CalendarGridView;

/**
 * Recomputes the calendar's hour and quarter widths whenever its layout changes.
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final CalendarGridView calendarGridView;

    public LayoutChangeListener(CalendarGridView calendarGridView) {
        this.calendarGridView = calendarGridView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The bounds are ignored: updateHourWidth runs on every layout change, even when the old
        // and new sizes are the same.
        calendarGridView.updateHourWidth();
    }
}
