/*
 * Inflates its layout into itself and keeps the scroll view and the CalendarGridView from it.
 * Every setter only forwards to the grid, so this view holds no state beyond those two child
 * references. Only the constructor taking an AttributeSet exists, so the view is built from
 * layouts or with attributes.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import net.garvotec.android.apps.focustimer.R;

import schedule.Schedule;
import schedule.ScheduleBlock;

/**
 * The Log tab's week calendar: a CalendarGridView that scrolls sideways through the hours, beside
 * the fixed day rows. The setters hand their values to the grid.
 */
public class ScheduleCalendarView extends FrameLayout {

    public HorizontalScrollView mHorizontalScrollView;
    public CalendarGridView mCalendarGridView;

    public ScheduleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the children, which the findViewById calls
        // below need; the layout must contain both ids or the fields stay null.
        LayoutInflater.from(context).inflate(R.layout.view_schedule_calendar, this);
        mHorizontalScrollView = findViewById(R.id.view_schedule_calendar_scroll_view);
        mCalendarGridView = findViewById(R.id.view_schedule_calendar_grid);
    }

    public void setSchedule(Schedule schedule) {
        mCalendarGridView.setWeekViewModel(schedule);
    }

    public void setSelectedSchedule(ScheduleBlock block) {
        mCalendarGridView.setSelectedWeekEntry(block);
    }

    public void setOnEntryClickedListener(CalendarGridView.OnEntryClickedListener listener) {
        mCalendarGridView.setOnEntryClickedListener(listener);
    }

    public void setEmptyCellSelectionAllowed(boolean emptyCellSelectionAllowed) {
        mCalendarGridView.setEmptyCellSelectionAllowed(emptyCellSelectionAllowed);
    }
}
