package net.garvotec.android.apps.focustimer.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.FilterEnabledView;
import net.garvotec.android.apps.focustimer.view.ScheduleCalendarView;

import m2.b_2;
import m2.c_2;

/**
 * Binds the views of the log layout to the fragment's fields and sends clicks on the week buttons
 * to onPrevWeekSelected and onNextWeekSelected. The text passed with each id names the field or
 * method it serves.
 */
public class LogFragment_ViewBinding implements Unbinder {

    public View prevWeekView;
    public View nextWeekView;

    public LogFragment_ViewBinding(final LogFragment target, View source) {

        target.mDateRange = c_2.a(source.findViewById(R.id.fragment_log_time_range), R.id.fragment_log_time_range, "field 'mDateRange'", TextView.class);

        target.mCalendarView = c_2.a(source.findViewById(R.id.fragment_log_calendar_view), R.id.fragment_log_calendar_view, "field 'mCalendarView'", ScheduleCalendarView.class);

        View view1 = c_2.b(source, R.id.fragment_log_week_prev, "field 'mPrevWeekImageButton' and method 'onPrevWeekSelected'");
        target.mPrevWeekImageButton = c_2.a(view1, R.id.fragment_log_week_prev, "field 'mPrevWeekImageButton'", ImageButton.class);

        // The button view is kept in this binding next to its listener.
        prevWeekView = view1;
        view1.setOnClickListener(new b_2() {

            @Override
            public void a(View view) {
                target.onPrevWeekSelected();
            }

        });

        View view2 = c_2.b(source, R.id.fragment_log_week_next, "field 'mNextWeekImageButton' and method 'onNextWeekSelected'");
        target.mNextWeekImageButton = c_2.a(view2, R.id.fragment_log_week_next, "field 'mNextWeekImageButton'", ImageButton.class);

        nextWeekView = view2;
        view2.setOnClickListener(new b_2() {

            @Override
            public void a(View view) {
                target.onNextWeekSelected();
            }

        });

        target.mFilterEnabledView = c_2.a(c_2.b(source, R.id.fragment_log_filter_enabled_view, "field 'mFilterEnabledView'"), R.id.fragment_log_filter_enabled_view, "field 'mFilterEnabledView'", FilterEnabledView.class);

        target.mInvalidRecordsFoundInfo = c_2.b(source, R.id.invalidRecordsFound, "field 'mInvalidRecordsFoundInfo'");
    }

}
