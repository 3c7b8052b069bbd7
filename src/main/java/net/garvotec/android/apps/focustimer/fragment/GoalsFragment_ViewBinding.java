/*
 * Binds the six annotated view fields of GoalsFragment. The constructor finds each view in source
 * by its id, casts it to the field's type and assigns it to the target. The description string
 * names the field, so a missing view or a wrong type can be reported.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import lecho.lib.hellocharts.view.ColumnChartView;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.StatsRecordView;

public class GoalsFragment_ViewBinding implements Unbinder {
    /**
     * Every view is required: findRequiredView fails when the id is absent from source rather than
     * leaving the field null.
     */
    public GoalsFragment_ViewBinding(GoalsFragment target, View source) {
        target.mDailyGoal = Utils.castView(Utils.findRequiredView(source, R.id.fragment_goals_daily_goal, "field 'mDailyGoal'"),
                R.id.fragment_goals_daily_goal, "field 'mDailyGoal'", StatsRecordView.class);
        target.mTodayPerformance = Utils.castView(Utils.findRequiredView(source, R.id.fragment_goals_todays_performance,
                "field 'mTodayPerformance'"), R.id.fragment_goals_todays_performance, "field 'mTodayPerformance'",
                StatsRecordView.class);
        target.mXDaysAverage = Utils.castView(Utils.findRequiredView(source, R.id.fragment_goals_x_days_average, "field 'mXDaysAverage'"),
                R.id.fragment_goals_x_days_average, "field 'mXDaysAverage'", StatsRecordView.class);
        target.mChartView = Utils.castView(Utils.findRequiredView(source, R.id.columnChartView, "field 'mChartView'"),
                R.id.columnChartView, "field 'mChartView'", ColumnChartView.class);
        target.mHoursViewSwitch = Utils.castView(Utils.findRequiredView(source, R.id.fragment_goals_hours_view_switch,
                "field 'mHoursViewSwitch'"), R.id.fragment_goals_hours_view_switch, "field 'mHoursViewSwitch'",
                CompoundButton.class);
        target.mStopWatchBlocksNote = Utils.castView(Utils.findRequiredView(source, R.id.fragment_goals_stopwatch_blocks_note,
                "field 'mStopWatchBlocksNote'"), R.id.fragment_goals_stopwatch_blocks_note,
                "field 'mStopWatchBlocksNote'", TextView.class);
    }

    /**
     * Nothing is released or nulled here, so the target keeps its views after unbinding.
     */
    @Override
    public void unbind() {
    }
}
