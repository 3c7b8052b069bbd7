/*
 * Turns a snapshot of sessions over a day range into three widget records: today, this week and
 * this month. Each record is compared with the same span a week or a month earlier. Days are
 * collected into an array ordered oldest to newest, so the last entry is today. Week and month
 * boundaries are found by index arithmetic on that array. After saving the records it refreshes
 * the stats widgets, marks the stats as no longer refreshing and stops the service. A cancelled
 * query resets the stats and stops the service instead.
 */
package app.focustimer.background;

import android.os.SystemClock;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.service.SessionStats;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;
import net.garvotec.android.apps.focustimer.service.StatsWidgetProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.util2.CommonUtils;
import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.SessionStatistics;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.utils.DataFormatter;

public final class StatsRecalculationListener implements ValueEventListener {

    public final StatsReCalculationService service;
    /**
     * Bounds passed to SessionStatistics.countDays to decide how many day entries to build.
     */
    public final long rangeStart;
    public final long rangeEnd;
    /**
     * Shared stats holder; record slots 1, 2 and 3 hold the day, week and month values.
     */
    public final SessionStats sessionStats;

    public StatsRecalculationListener(StatsReCalculationService service,
                                      long rangeStart,
                                      long rangeEnd,
                                      SessionStats sessionStats) {
        this.service = service;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.sessionStats = sessionStats;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Timber.d("Got data, processing...");

        long startTime = SystemClock.elapsedRealtime();

        // The week starts on Monday only when the stored preference equals "MONDAY"; any other
        // value, including null, gives the other start day.
        boolean isMondayWeekFirstDay = "MONDAY".equals(
                PreferencesHelper.getStringPreference(service, R.string.preferences_key_first_day_of_week));

        int daysBetween = SessionStatistics.countDays(rangeStart, rangeEnd);
        SessionStatistics.DayStats[] dayStats = SessionStatistics.collectDayStats(service, dataSnapshot, daysBetween);
        // Record 1 compares today with the entry seven positions earlier. This needs at least
        // eight entries, otherwise the index is negative.
        SessionStatistics.DayStats today = dayStats[dayStats.length - 1];
        sessionStats.saveRecord(1, new SessionStats.Record(today.sessionCount,
                DataFormatter.roundToMinutes(today.totalMillis),
                StatsReCalculationService.Companion.percentChange(dayStats[dayStats.length - 8].totalMillis, today.totalMillis),
                R.string.widget_label_vs_same_day_last_week));

        // search back from today for the first day of the current week
        int todayIndexInWeek = StatsReCalculationService.Companion.dayOfWeekIndex(today.dayMillis, isMondayWeekFirstDay);
        int firstDayInThisWeek = -1;
        // The scan stops at index 1, so a week start at index 0 is not found. That case and an
        // empty week both reach the exception below.
        for (int i = dayStats.length - 1; i >= 1; i--) {
            if (StatsReCalculationService.Companion.dayOfWeekIndex(dayStats[i].dayMillis, isMondayWeekFirstDay) == 0) {
                firstDayInThisWeek = i;
                break;
            }
        }
        if (firstDayInThisWeek == -1) {
            throw new UnsupportedOperationException("Unexpected situation");
        }

        {
            StatsReCalculationService.Companion companion = StatsReCalculationService.Companion;
            companion.logDebug("Calculating this week stats: ");
            // If today's index in the week is 2, three days are summed starting at
            // firstDayInThisWeek. The same three days, seven entries earlier, make up last week.
            int numDaysInWeek = todayIndexInWeek + 1;
            int[] weekSums = companion.sumTotals(dayStats, firstDayInThisWeek, numDaysInWeek);
            companion.logDebug("Calculating last week stats: ");
            int[] lastWeekSums = companion.sumTotals(dayStats, firstDayInThisWeek - 7, numDaysInWeek);
            // weekSums[1] fills the slot that holds today's session count and weekSums[0] the slot
            // for its rounded minutes, so the sums are in the order total first, count second.
            sessionStats.saveRecord(2, new SessionStats.Record(
                    weekSums[1], weekSums[0], companion.percentChange(lastWeekSums[0], weekSums[0]),
                    R.string.widget_label_vs_same_day_last_week));
        }

        {
            StatsReCalculationService.Companion companion = StatsReCalculationService.Companion;
            int lastDayInThisMonth = dayStats.length - 1;
            // Its result is used as an array index; calling it again one entry before this month's
            // start gives the start index of last month.
            int firstDayInThisMonth = companion.daysSinceMonthStart(dayStats, lastDayInThisMonth);
            int firstDayInLastMonth = companion.daysSinceMonthStart(dayStats, firstDayInThisMonth - 1);
            // Both months are summed over this length, so last month covers only as many days as
            // have passed this month. For example, if this month starts at index 60 of 70 entries,
            // 10 days are summed from each start.
            int numDaysInLastAndThisMonth = lastDayInThisMonth - firstDayInThisMonth + 1;
            companion.logDebug("Calculating this month stats: ");
            int[] monthSums = companion.sumTotals(dayStats, firstDayInThisMonth, numDaysInLastAndThisMonth);
            companion.logDebug("Calculating last month stats: ");
            int[] lastMonthSums = companion.sumTotals(dayStats, firstDayInLastMonth, numDaysInLastAndThisMonth);
            sessionStats.saveRecord(3, new SessionStats.Record(
                    monthSums[1], monthSums[0], companion.percentChange(lastMonthSums[0], monthSums[0]),
                    R.string.widget_label_vs_same_day_last_month));
        }
        // Widgets are refreshed only after all three records are saved.
        CommonUtils.sendWidgetUpdate(service, 0, StatsWidgetProvider.class);

        sessionStats.setLastUpdatedOn(System.currentTimeMillis());
        // Cleared last, after the records and the update time have been written.
        sessionStats.refreshing = false;
        service.stopSelf();
        Timber.i("Stats recalculated. Calculation took %d ms", SystemClock.elapsedRealtime() - startTime);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Timber.w("Query cancelled: %s", databaseError);
        StatsReCalculationService statsReCalculationService = service;
        SessionStats sessionStats = this.sessionStats;
        // Failure resets the stats through the service before stopping it.
        statsReCalculationService.resetStats(sessionStats);
        service.stopSelf();
    }
}
