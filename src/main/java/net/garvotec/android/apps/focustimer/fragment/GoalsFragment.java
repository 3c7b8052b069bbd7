/*
 * Shows a nine-day goal chart and three summary figures for the signed-in user, either in blocks
 * mode (session count per day) or in hours mode (total time per day). onViewCreated resolves the
 * theme colors, restores the mode switch from preferences and draws an empty chart. onStart then
 * subscribes to the user's Firebase sessions from the last nine days, and onStop unsubscribes.
 * Every redraw goes through updateChart, which takes one DayStats per day and rebuilds the
 * columns, axes, viewport and figures from scratch. requestDemoData feeds the same method from
 * bundled demo sessions instead of Firebase.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.callbacks.GoogleSignInActivity;
import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.SessionStatistics;
import app.focustimer.core.ThemeUtils;
import app.settings.GoalsShowHoursListener;
import app.util2.CommonUtils;

import com.google.firebase.auth.FirebaseUser;

import butterknife.BindView;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import net.garvotec.android.apps.focustimer.utils.DataFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.view.ColumnChartView;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.DemoData;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.view.StatsRecordView;

import androidx.fragment.app.FragmentActivity;

import util2.Checks;

public class GoalsFragment extends BaseFragment {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Assigned by GoalsFragment_ViewBinding, which looks up each view by the id in its annotation.
     */
    @BindView(R.id.fragment_goals_daily_goal)
    public StatsRecordView mDailyGoal;
    @BindView(R.id.fragment_goals_todays_performance)
    public StatsRecordView mTodayPerformance;
    @BindView(R.id.fragment_goals_x_days_average)
    public StatsRecordView mXDaysAverage;
    @BindView(R.id.columnChartView)
    public ColumnChartView mChartView;
    @BindView(R.id.fragment_goals_hours_view_switch)
    public CompoundButton mHoursViewSwitch;
    @BindView(R.id.fragment_goals_stopwatch_blocks_note)
    public TextView mStopWatchBlocksNote;
    public PathEffect dashPathEffect;
    /**
     * Theme colors are resolved in onViewCreated, and updateChart reads them, so it must not run
     * before that. colorPrimary marks days that meet the goal and colorAccent days below it.
     * colorScheduleLine colors the goal and average axes, while colorGray and colorText color the
     * right-hand scale.
     */
    public int colorAccent;
    public int colorPrimary;
    public int colorScheduleLine;
    public int colorGray;
    public int colorText;

    /**
     * Kept from onStart so that onStop can detach the same listener from the same query; each
     * onStart overwrites both.
     */
    public Query sessionsQuery;
    public ValueEventListener sessionsListener;

    /**
     * Builds the chart from DemoData instead of Firebase, always in blocks mode and never
     * flagged as no data.
     */
    @Override
    public void requestDemoData() {
        super.requestDemoData();

        final long now = System.currentTimeMillis();
        // Nine slots match the nine-day window used by onStart and updateChartForUser. Each demo
        // session is folded into these slots against the current time, and then the day labels are
        // filled.
        final SessionStatistics.DayStats[] stats = new SessionStatistics.DayStats[9];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = new SessionStatistics.DayStats();
        }
        for (Session session : DemoData.getSessions()) {
            SessionStatistics.accumulateSession(now, stats, session);
        }
        SessionStatistics.fillDayLabels(getContext(), now, stats);

        updateChart(stats, false, false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // read data history for x days
        final FragmentActivity activity = getActivity();
        // The hosting activity must be a GoogleSignInActivity with a signed-in Firebase user;
        // otherwise the cast fails. The user and uid are checked before the database path is
        // built.
        final FirebaseUser user = ((GoogleSignInActivity) activity).firebaseAuth.getCurrentUser();
        Checks.requireNonNull(user, "user");
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final String firebaseUid = CommonUtils.findFirebaseUid(user);
        Checks.requireUserId(firebaseUid, "uid");
        final Query sessionsRef = database.getReference("sessions/" + firebaseUid);
        final long now = System.currentTimeMillis();
        // Sessions are ordered by their startedAt child and limited to the nine days ending now.
        // The window is fixed when onStart runs, so it does not slide while the fragment stays
        // started.
        sessionsQuery = sessionsRef.orderByChild("startedAt").startAt(now - TimeUnit.DAYS.toMillis(9))
                .endAt(now);
        // The listener is stored in the field as it is registered, so onStop can remove it.
        sessionsQuery.addValueEventListener(sessionsListener = new ResumedGoalsCallback(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        colorAccent = ThemeUtils.getThemeAttributeValue(activity, R.attr.colorAccent);
        colorPrimary = ThemeUtils.getThemeAttributeValue(activity, R.attr.colorPrimary);
        colorScheduleLine = ThemeUtils.getThemeAttributeValue(activity, R.attr.colorScheduleLine);
        colorGray = ThemeUtils.getThemeAttributeValue(activity, R.attr.colorGray);
        colorText = ThemeUtils.getThemeAttributeValue(activity, R.attr.colorText);
        dashPathEffect = new DashPathEffect(new float[]{10, 5}, 0);
        // The switch is set before its listener is attached, so restoring the saved state does not
        // fire GoalsShowHoursListener.
        mHoursViewSwitch.setChecked(isShowingHours());
        mHoursViewSwitch.setOnCheckedChangeListener(new GoalsShowHoursListener(this, activity));
        // A null snapshot draws the chart with noData true, so the figures show placeholders until
        // a snapshot arrives.
        updateChartForUser(null, isShowingHours());
    }

    /**
     * Reads the hours-mode flag from default shared preferences, falling back to the default that
     * PreferencesHelper holds for that key.
     */
    public boolean isShowingHours() {
        final Context context = getContext();
        final String prefKey = context.getString(R.string.preference_key_goals_fragment_show_hours);
        final SharedPreferences defaultPreferences = PreferencesHelper.getDefaultPreferences(context);
        final Boolean defaultValue = (Boolean) PreferencesHelper.getDefaultValue(context, prefKey);
        return defaultPreferences.getBoolean(prefKey, defaultValue);
    }

    /**
     * dayStats must be non-empty, because its last entry is read as today's figure. Averages count
     * only days with a positive value, so empty days neither lower them nor add to the day count.
     */
    public final void updateChart(final SessionStatistics.DayStats[] dayStats, boolean noData, boolean showHours) {
        mStopWatchBlocksNote.setVisibility(showHours ? View.GONE : View.VISIBLE);
        final int minimumGoalBlocks =
                PreferencesHelper.getIntPreference(getContext(), R.string.preferences_key_goal_daily_blocks);
        final int minimumGoalMinutes =
                PreferencesHelper.getIntPreference(getContext(), R.string.preferences_key_goal_daily_minutes);
        final ColumnChartData chartData = new ColumnChartData();
        List<Column> columns = new ArrayList<>();
        List<AxisValue> labels = new ArrayList<>();
        // blocksMax starts at the goal, so the scale reaches the goal line even when every day is
        // below it.
        int blocksMax = minimumGoalBlocks;
        long timeMax = 0L;
        long timeSum = 0L;
        float blocksSum = 0L;
        float daysWithBlocksCount = 0;
        float daysWithTimeCount = 0;
        for (int i = 0; i < dayStats.length; i++) {
            final SessionStatistics.DayStats dayStat = dayStats[i];
            Column column = new Column();
            final int blocks = dayStat.sessionCount;
            final long totalMillis = dayStat.totalMillis;
            // Minutes are truncated to whole minutes: 59 minutes 59 seconds counts as 59, so it
            // does not meet a 60-minute goal.
            final long minutes = totalMillis / TimeUnit.MINUTES.toMillis(1);
            if (blocks > 0) {
                blocksSum += blocks;
                daysWithBlocksCount++;
            }
            if (blocks > blocksMax) {
                blocksMax = blocks;
            }
            if (totalMillis > 0L) {
                timeSum += totalMillis;
                daysWithTimeCount++;
            }
            if (totalMillis > timeMax) {
                timeMax = totalMillis;
            }
            final List<SubcolumnValue> list = new ArrayList<>();
            // In hours mode the bar height is in milliseconds, but the goal test uses whole
            // minutes; in blocks mode both use the session count.
            if (showHours) {
                list.add(new SubcolumnValue(totalMillis, minutes >= minimumGoalMinutes ? colorPrimary : colorAccent));
            } else {
                list.add(new SubcolumnValue(blocks, blocks >= minimumGoalBlocks ? colorPrimary : colorAccent));
            }
            column.setValues(list);
            columns.add(column);
            // The x position is the array index, so the columns keep the order of dayStats.
            final AxisValue label = new AxisValue(i);
            label.setLabel(dayStat.dayLabel);
            labels.add(label);
        }

        Axis axisX = new Axis();
        axisX.setValues(labels);
        axisX.setTextColor(colorScheduleLine);
        axisX.setLineColor(colorScheduleLine);

        final Context context = getContext();
        final String goal = context.getString(R.string.fragment_goals_chart_label_goal) + ' ';
        final String average = context.getString(R.string.fragment_goals_chart_label_average) + ' ';
        chartData.setAxisXBottom(axisX);

        // A second axis along the top draws a separation line to frame the chart; all of its
        // labels are empty.
        axisX = new Axis();
        axisX.setTextColor(colorScheduleLine);
        axisX.setLineColor(colorScheduleLine);
        axisX.setMaxLabelChars(0);
        axisX.setHasSeparationLine(true);
        labels = new ArrayList<>(dayStats.length);
        for (int i = 0; i < dayStats.length; i++) {
            final AxisValue label = new AxisValue(0);
            label.setLabel("");
            labels.add(label);
        }
        axisX.setValues(labels);
        chartData.setAxisXTop(axisX);

        Axis axisY = new Axis();
        // The left axis marks only the goal and, when it differs from the goal, the average; its
        // width fits the longer of the two labels. Example: goal 4 with sessions 3, 5, 0, 4 gives
        // 12 over three days, an average of 4. That equals the goal, so only the goal label
        // appears.
        axisY.setMaxLabelChars(Math.max(goal.length(), average.length()));
        axisY.setHasLines(true);
        axisY.setTextColor(colorScheduleLine);
        axisY.setLineColor(colorScheduleLine);
        labels = new ArrayList<>();
        final float minimumGoal = minimumGoalBlocks;
        AxisValue blocksGoal = new AxisValue(minimumGoal);
        blocksGoal.setLabel(goal);
        labels.add(blocksGoal);
        final float blocksAverage;
        if (daysWithBlocksCount > 0) {
            blocksAverage = blocksSum / daysWithBlocksCount;
            if (blocksAverage != minimumGoal) {
                blocksGoal = new AxisValue(blocksAverage);
                blocksGoal.setLabel(average);
                labels.add(blocksGoal);
            }
        } else {
            blocksAverage = Float.NaN;
        }
        axisY.setValues(labels);
        // Float division: with no timed days this is NaN, and casting NaN to long gives 0. The
        // average figure below shows "--" in that case.
        final long timeAverage = (long) (timeSum / daysWithTimeCount);
        // In hours mode the left axis is rebuilt in milliseconds, so its goal and average marks
        // line up with the bar heights.
        if (showHours) {
            axisY = new Axis();
            final AxisValue averageTime = new AxisValue(timeAverage);
            averageTime.setLabel(average);
            final AxisValue minimumGoalTime = new AxisValue(minimumGoalMinutes * TimeUnit.MINUTES.toMillis(1));
            minimumGoalTime.setLabel(goal);
            axisY.setValues(Arrays.asList(averageTime, minimumGoalTime));
            axisY.setMaxLabelChars(average.length() + 1);
            axisY.setHasLines(true);
            axisY.setTextColor(colorScheduleLine);
            axisY.setLineColor(colorScheduleLine);
        }
        chartData.setAxisYLeft(axisY);
        if (showHours) {
            // The scale top is the longest day plus half an hour, but never less than the goal.
            // Example: longest day 70 minutes and goal 60 give max(100, 60) = 100 minutes. The
            // loop then emits 30, 60, 90 and 120 minutes, stops at 120 and labels 60 and 120 as
            // whole hours.
            timeMax = Math.max(timeMax + TimeUnit.MINUTES.toMillis(30), minimumGoalMinutes * TimeUnit.MINUTES.toMillis(1));
            axisY = new Axis();
            labels = new ArrayList<>();
            // half-hour steps, every full hour gets a label
            for (int i = 1; ; i++) {
                final long duration = TimeUnit.MINUTES.toMillis(30L) * i;
                final AxisValue yValue = new AxisValue(duration);
                if (i % 2 == 0) {
                    yValue.setLabel(context.getResources().getString(R.string.total_time_short, DataFormatter.getWholeHours(duration)));
                } else {
                    yValue.setLabel(" ");
                }
                labels.add(yValue);
                // The check comes after the step is added, so the last step always reaches or
                // exceeds timeMax.
                if (duration >= timeMax) {
                    break;
                }
            }
            axisY.setValues(labels);
            axisY.setHasLines(true);
            axisY.setLineColor(colorGray);
            axisY.setTextColor(colorText);
            axisY.setMaxLabelChars(3);
        } else {
            // The blocks scale goes one step above the highest day or the goal, and its labels run
            // one further. Example: goal 4 with a highest day of 6 gives blocksMax 7 and labels 1
            // through 8.
            blocksMax++;
            axisY = new Axis();
            labels = new ArrayList<>();
            for (int y = 1; y <= blocksMax + 1; y++) {
                labels.add(new AxisValue(y));
            }
            axisY.setValues(labels);
            axisY.setHasLines(true);
            axisY.setLineColor(colorGray);
            axisY.setTextColor(colorText);
        }
        chartData.setAxisYRight(axisY);
        chartData.setColumns(columns);

        mChartView.setZoomEnabled(false);
        // Automatic viewport calculation is on only while the data is set, so the library computes
        // the extent. The extent is then read back and raised, and calculation is turned off so
        // the raised top is kept.
        mChartView.setViewportCalculationEnabled(true);
        mChartView.setColumnChartData(chartData);
        final Viewport vp = mChartView.getMaximumViewport();
        final float left = vp.left;
        final float top = vp.top;
        final float right = vp.right;
        final float bottom = vp.bottom;
        // leave room above the goal line and the highest column
        final long newTop;
        if (showHours) {
            final long goalMillis = minimumGoalMinutes * TimeUnit.MINUTES.toMillis(1);
            // Example in hours mode: a computed top of 40 minutes with a 60-minute goal gives a
            // top of 90 minutes, and a computed top of 100 minutes gives 130.
            if (top < goalMillis) {
                newTop = goalMillis + TimeUnit.MINUTES.toMillis(30);
            } else {
                newTop = (long) (top + TimeUnit.MINUTES.toMillis(30));
            }
        } else {
            if (top < minimumGoal) {
                newTop = minimumGoalBlocks + 1;
            } else {
                newTop = (long) (top + 1);
            }
        }
        // The current and maximum viewports are both set, so the whole range is visible and the
        // view cannot be panned past it.
        vp.set(left, newTop, right, bottom);
        mChartView.setCurrentViewport(vp);
        mChartView.setMaximumViewport(vp);
        mChartView.setViewportCalculationEnabled(false);

        mXDaysAverage.setLabel(getString(R.string.fragment_goals_stats_label_x_days_average, dayStats.length));
        // Without data, hours mode shows "--", while blocks mode passes -1 and NaN to
        // DataFormatter instead.
        mTodayPerformance.setValue(showHours ? (noData ? "--" : DataFormatter.formatDuration(context, dayStats[dayStats.length - 1].totalMillis))
                : DataFormatter.formatOptionalInt(context, noData ? -1 : dayStats[dayStats.length - 1].sessionCount));
        mDailyGoal.setValue(showHours ? DataFormatter.formatDuration(context, minimumGoalMinutes * TimeUnit.MINUTES.toMillis(1))
                : DataFormatter.formatHours(context, minimumGoal));
        mXDaysAverage.setValue(showHours ? (noData ? "--" : (daysWithTimeCount == 0 ? "--" : DataFormatter.formatDuration(context, timeAverage)))
                : DataFormatter.formatHours(context, noData ? Float.NaN : blocksAverage));
    }

    @Override
    public void onStop() {
        super.onStop();
        // This guard covers an onStop with no query registered by onStart.
        if (sessionsQuery != null && sessionsListener != null) {
            sessionsQuery.removeEventListener(sessionsListener);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_goals;
    }

    public final void updateChartForUser(DataSnapshot dataSnapshot, boolean showHours) {
        // Nine days match the query window in onStart. noData is set only when no snapshot was
        // given.
        SessionStatistics.DayStats[] statistics = SessionStatistics.collectDayStats(getContext(), dataSnapshot, 9);
        updateChart(statistics, dataSnapshot == null, showHours);
    }
}
