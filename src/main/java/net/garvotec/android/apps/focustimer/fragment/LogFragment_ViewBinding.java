/*
 * Links the fragment's annotated fields to views in the inflated layout and routes taps on the
 * previous and next week buttons to onPrevWeekSelected and onNextWeekSelected. The constructor
 * fills the fields and sets DebouncingOnClickListener instances, which drop a second tap that
 * comes too soon. unbind undoes it all: it nulls the fields, detaches both listeners and clears
 * target, so a second call throws.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.FilterEnabledView;
import net.garvotec.android.apps.focustimer.view.ScheduleCalendarView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LogFragment_ViewBinding implements Unbinder {

    /**
     * Held apart from the fragment's fields so unbind can still detach the listeners after the
     * target's fields are cleared.
     */
    public View prevWeekView;
    public View nextWeekView;

    public LogFragment target;

    public LogFragment_ViewBinding(final LogFragment target, View source) {
        this.target = target;

        target.mDateRange = Utils.castView(source.findViewById(R.id.fragment_log_time_range), R.id.fragment_log_time_range, "field 'mDateRange'", TextView.class);

        target.mCalendarView = Utils.castView(source.findViewById(R.id.fragment_log_calendar_view), R.id.fragment_log_calendar_view, "field 'mCalendarView'", ScheduleCalendarView.class);

        // The description string names both the field and the method, so an error for a missing
        // view says which binding failed.
        View prevWeekButton = Utils.findRequiredView(source, R.id.fragment_log_week_prev, "field 'mPrevWeekImageButton' and method 'onPrevWeekSelected'");
        target.mPrevWeekImageButton = Utils.castView(prevWeekButton, R.id.fragment_log_week_prev, "field 'mPrevWeekImageButton'", ImageButton.class);

        prevWeekView = prevWeekButton;
        prevWeekButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onPrevWeekSelected();
            }

        });

        View nextWeekButton = Utils.findRequiredView(source, R.id.fragment_log_week_next, "field 'mNextWeekImageButton' and method 'onNextWeekSelected'");
        target.mNextWeekImageButton = Utils.castView(nextWeekButton, R.id.fragment_log_week_next, "field 'mNextWeekImageButton'", ImageButton.class);

        nextWeekView = nextWeekButton;
        nextWeekButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onNextWeekSelected();
            }

        });

        target.mFilterEnabledView = Utils.castView(Utils.findRequiredView(source, R.id.fragment_log_filter_enabled_view, "field 'mFilterEnabledView'"), R.id.fragment_log_filter_enabled_view, "field 'mFilterEnabledView'", FilterEnabledView.class);

        target.mInvalidRecordsFoundInfo = Utils.findRequiredView(source, R.id.invalidRecordsFound, "field 'mInvalidRecordsFoundInfo'");
    }

    @Override
    public void unbind() {
        // A null target means unbind has already run; unbinding twice is an error rather than a
        // no-op.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mDateRange = null;
        target.mCalendarView = null;
        target.mPrevWeekImageButton = null;
        target.mNextWeekImageButton = null;
        target.mFilterEnabledView = null;
        target.mInvalidRecordsFoundInfo = null;
        target = null;
        // Removing the click listeners drops their reference to the fragment, so the views no
        // longer call into it.
        prevWeekView.setOnClickListener(null);
        prevWeekView = null;
        nextWeekView.setOnClickListener(null);
        nextWeekView = null;
    }

}
