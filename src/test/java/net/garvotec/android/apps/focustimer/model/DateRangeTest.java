/*
 * Checks each DateRange preset against bounds computed separately with java.time in the system
 * zone. A range starts at midnight of its first day and ends one millisecond before midnight after
 * its last day. The week presets are checked under both a Monday and a Sunday first day, written
 * to preferences before each pair of checks. CUSTOM has no bounds of its own and gives 0 for both.
 */
package net.garvotec.android.apps.focustimer.model;

import static java.time.temporal.TemporalAdjusters.lastDayOfMonth;
import static java.time.temporal.TemporalAdjusters.previousOrSame;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.focustimer.core.PreferencesHelper;
import net.garvotec.android.apps.focustimer.R;

/** The ranges as of today, from the first millisecond of their first day to the last of their last day. */
@RunWith(RobolectricTestRunner.class)
public class DateRangeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalDate today = LocalDate.now();

    private void assertRange(DateRange range, LocalDate first, LocalDate last) {
        ZoneId zone = ZoneId.systemDefault();
        assertEquals(range + " start", first.atStartOfDay(zone).toInstant().toEpochMilli(), range.getStartMillis(context));
        // The end is the next day's midnight minus 1 ms. For a range ending on the 5th, that is
        // 23:59:59.999 on the 5th. Counting from the next midnight also keeps days of 23 or 25
        // hours right.
        assertEquals(range + " end", last.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1, range.getEndMillis(context));
    }

    @Test
    public void daysMonthsQuartersAndYears() {
        assertRange(DateRange.TODAY, today, today);
        assertRange(DateRange.YESTERDAY, today.minusDays(1), today.minusDays(1));
        assertRange(DateRange.THIS_MONTH, today.withDayOfMonth(1), today.with(lastDayOfMonth()));
        LocalDate lastMonth = today.minusMonths(1);
        assertRange(DateRange.LAST_MONTH, lastMonth.withDayOfMonth(1), lastMonth.with(lastDayOfMonth()));
        // The quarter's first month is (month - 1) / 3 * 3 + 1. August gives 7 / 3 = 2, then 2 * 3
        // + 1 = 7 (July); March gives 0 * 3 + 1 = 1 (January). The day is set to 1 first, so the
        // result is the quarter's first day.
        LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
        assertRange(DateRange.THIS_QUARTER, quarter, quarter.plusMonths(3).minusDays(1));
        // December always has 31 days, so the year's last day can be set directly.
        assertRange(DateRange.THIS_YEAR, today.withDayOfYear(1), today.withMonth(12).withDayOfMonth(31));
        LocalDate lastYear = today.minusYears(1);
        assertRange(DateRange.LAST_YEAR, lastYear.withDayOfYear(1), lastYear.withMonth(12).withDayOfMonth(31));
        // CUSTOM takes its bounds from elsewhere, so both getters return 0 here.
        assertEquals(0, DateRange.CUSTOM.getStartMillis(context));
        assertEquals(0, DateRange.CUSTOM.getEndMillis(context));
    }

    @Test
    public void weeksStartOnTheChosenFirstDay() {
        for (DayOfWeek first : new DayOfWeek[]{DayOfWeek.MONDAY, DayOfWeek.SUNDAY}) {
            PreferencesHelper.putStringPreference(context, R.string.preferences_key_first_day_of_week, first.name());
            // With previousOrSame, the week starts today when today is the chosen first day.
            // THIS_WEEK runs only up to today, not to the week's end.
            LocalDate weekStart = today.with(previousOrSame(first));
            assertRange(DateRange.THIS_WEEK, weekStart, today);
            // Last week is the seven days ending the day before this week's start.
            assertRange(DateRange.LAST_WEEK, weekStart.minusWeeks(1), weekStart.minusDays(1));
        }
    }
}
