/*
 * Checks the Goals tab and the SessionStatistics behind it. The first two tests either write
 * sessions or broadcast a demo-data request, then switch tabs through the bottom navigation. They
 * read the nine chart columns, oldest first, along with the today, average and daily-goal figures.
 * The last test feeds sessions to SessionStatistics directly against a fixed noon and checks which
 * calendar day each lands in. columns, label and value pull the raw numbers and texts out of the
 * chart and the stat views.
 */
package net.garvotec.android.apps.focustimer.fragment;

import static net.garvotec.android.apps.focustimer.TestSessions.add;
import static net.garvotec.android.apps.focustimer.TestSessions.dayStart;
import static net.garvotec.android.apps.focustimer.TestSessions.session;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;

import app.focustimer.core.SessionStatistics;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.model.Constants;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.view.StatsRecordView;

@RunWith(RobolectricTestRunner.class)
public class GoalsFragmentTest {

    private static List<Float> columns(GoalsFragment f) {
        List<Float> values = new ArrayList<>();
        for (Column c : f.mChartView.getChartData().getColumns()) {
            // Each column holds one value: the day's block count or, in hours mode, its
            // milliseconds.
            values.add(c.getValues().get(0).getValue());
        }
        return values;
    }

    private static String label(Axis axis, int i) {
        return new String(axis.getValues().get(i).getLabelAsChars());
    }

    private static String value(StatsRecordView v) {
        return v.mValueTextView.getText().toString();
    }

    private static GoalsFragment openGoals(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_new))
                .setSelectedItemId(R.id.bottom_navigation_action_goals);
        AppStarter.idle();
        return (GoalsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
    }

    @Test
    public void goalsTabShowsNineDaysTodayAndAverage() {
        MainActivity activity = AppStarter.startSignedIn().get();
        String uid = AppStarter.uid();
        // Column index is 8 minus the day offset. Offset 8 lands in column 0 with 4 blocks, offset
        // 3 in column 5 with 1, today in column 8 with 2, and offset 9 falls outside.
        for (int i = 0; i < 4; i++) add(uid, dayStart(8) + i * 1_800_000L, 30);
        add(uid, dayStart(3), 25);
        add(uid, dayStart(0), 25);
        add(uid, dayStart(0), 25); // both start at midnight, so the query up to now finds them at any hour
        add(uid, dayStart(9), 25); // before the window
        GoalsFragment f = openGoals(activity);

        assertEquals(List.of(4f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 2f), columns(f));
        assertEquals("2", value(f.mTodayPerformance));
        assertEquals("2.3", value(f.mXDaysAverage)); // 7 blocks over the 3 days with blocks
        assertEquals("8", value(f.mDailyGoal));
        // The last x-axis label is today's short weekday name in the default locale.
        assertEquals(new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date()),
                label(f.mChartView.getChartData().getAxisXBottom(), 8));

        f.mHoursViewSwitch.performClick();
        AppStarter.idle();
        // In hours mode the columns hold milliseconds: 4 × 30 min = 7,200,000, 25 min = 1,500,000
        // and 2 × 25 min = 3,000,000.
        assertEquals(List.of(7_200_000f, 0f, 0f, 0f, 0f, 1_500_000f, 0f, 0f, 3_000_000f), columns(f));
        assertEquals("50:00", value(f.mTodayPerformance));
        assertEquals("65:00", value(f.mXDaysAverage)); // 195 minutes over 3 days
        // 200 minutes equals the goal of 8 blocks at 25 minutes each.
        assertEquals("200:00", value(f.mDailyGoal));
        assertEquals("3h", label(f.mChartView.getChartData().getAxisYRight(), 5)); // 180 minutes
    }

    @Test
    public void demoDataRequestDrawsTheDemoWeekdays() {
        MainActivity activity = AppStarter.startSignedIn().get();
        GoalsFragment f = openGoals(activity);
        activity.sendBroadcast(new Intent(Constants.demoDataRequestFilter.getAction(0)));
        AppStarter.idle();
        int[] rows = {8, 8, 8, 9, 8, 8, 9, 8, 8}; // the demo rows, most recent weekday first
        List<Float> expected = new ArrayList<>();
        // The expected list walks back nine days from today in GMT. Weekend days get 0 and use no
        // demo row, and weekdays take the next row. Each value goes to the front, so the list ends
        // with today.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        for (int i = 0, row = 0; i < 9; i++, day.add(Calendar.DAY_OF_MONTH, -1)) {
            int dow = day.get(Calendar.DAY_OF_WEEK);
            expected.add(0, dow == Calendar.SATURDAY || dow == Calendar.SUNDAY ? 0f : rows[row++]);
        }
        assertEquals(expected, columns(f));
    }

    @Test
    public void statisticsCountFocusBlocksAndTimeByCalendarDay() {
        long noon = dayStart(0) + 12 * 3_600_000L;
        // Index 2 is the day of noon, 1 the day before and 0 two days before.
        SessionStatistics.DayStats[] days = SessionStatistics.createDayStats(3);
        for (Session s : new Session[]{
                session(dayStart(0), 25, SessionType.WORK, SessionState.FINISHED),
                session(dayStart(0), 40, SessionType.STOPWATCH, SessionState.FINISHED), // time, no block
                session(dayStart(0), 5, SessionType.SHORT_BREAK, SessionState.FINISHED), // neither
                session(dayStart(1), 25, SessionType.WORK, SessionState.ABORTED), // neither
                session(dayStart(1) - 60_000L, 25, SessionType.WORK, SessionState.FINISHED), // 23:59, 36 h ago
                session(dayStart(2) - 60_000L, 25, SessionType.WORK, SessionState.FINISHED)}) { // before the window
            // The 23:59 session two days back is only 36 hours before noon, yet lands in days[0]
            // by its calendar date. The session a day earlier falls before the window.
            SessionStatistics.accumulateSession(noon, days, s);
        }
        assertEquals(1, days[2].sessionCount);
        // WORK and STOPWATCH both add time (25 + 40 = 65 min), but only WORK adds a block; the
        // break and the aborted session add nothing.
        assertEquals(65 * 60_000L, days[2].totalMillis);
        assertEquals(0, days[1].sessionCount + days[1].totalMillis);
        assertEquals(1, days[0].sessionCount);
        assertEquals(25 * 60_000L, days[0].totalMillis);

        Calendar c = Calendar.getInstance();
        c.set(2023, Calendar.DECEMBER, 31, 23, 0);
        long lastDayOf2023 = c.getTimeInMillis();
        c.set(2025, Calendar.JANUARY, 1, 1, 0);
        // daysBetween counts calendar dates and takes the later time first. 31 Dec 2023 to 1 Jan
        // 2025 is 1 + 366 dates, although only 366 days and 2 hours pass.
        assertEquals(367, SessionStatistics.daysBetween(c.getTimeInMillis(), lastDayOf2023)); // 2024 has 366 days
        // countDays counts both dates a span touches, so 23:00 to 01:00 the next day gives 2.
        assertEquals(2, SessionStatistics.countDays(lastDayOf2023, lastDayOf2023 + 2 * 3_600_000L));
    }
}
