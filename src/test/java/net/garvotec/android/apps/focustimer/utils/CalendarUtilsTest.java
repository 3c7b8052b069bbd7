/*
 * Checks CalendarUtils week bounds for a Wednesday and a Sunday, with weeks starting on Monday
 * (true) or Sunday (false), and checks that the default locale does not change the Sunday result.
 */
package net.garvotec.android.apps.focustimer.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    /**
     * clear() drops the current time's seconds and milliseconds, so the result is exactly the
     * given minute in the default time zone. The month is zero-based, like the Calendar constants.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void weekOfAWednesdayRunsFromMondayOrSunday() {
        long wednesday = at(2026, Calendar.DECEMBER, 16, 15, 30);
        assertEquals(at(2026, Calendar.DECEMBER, 14, 0, 0), CalendarUtils.getWeekStartAt(true, wednesday));
        // The end is one millisecond before the next week's start. For example, the Monday week of
        // Wednesday 16 December ends at 21 December 00:00 minus 1 ms.
        assertEquals(at(2026, Calendar.DECEMBER, 21, 0, 0) - 1, CalendarUtils.getWeekEndAt(true, wednesday));
        assertEquals(at(2026, Calendar.DECEMBER, 13, 0, 0), CalendarUtils.getWeekStartAt(false, wednesday));
        assertEquals(at(2026, Calendar.DECEMBER, 20, 0, 0) - 1, CalendarUtils.getWeekEndAt(false, wednesday));
    }

    @Test
    public void weekOfASundayFollowsThePreferenceInAnyLocale() {
        Locale before = Locale.getDefault();
        try {
            // US starts weeks on Sunday and FRANCE on Monday, so both locale defaults are tried
            // against both preferences. The finally block restores the default locale for the
            // other tests.
            for (Locale locale : new Locale[]{Locale.US, Locale.FRANCE}) {
                Locale.setDefault(locale);
                long sunday = at(2026, Calendar.DECEMBER, 20, 15, 30);
                assertEquals(at(2026, Calendar.DECEMBER, 14, 0, 0), CalendarUtils.getWeekStartAt(true, sunday));
                assertEquals(at(2026, Calendar.DECEMBER, 21, 0, 0) - 1, CalendarUtils.getWeekEndAt(true, sunday));
                assertEquals(at(2026, Calendar.DECEMBER, 20, 0, 0), CalendarUtils.getWeekStartAt(false, sunday));
                assertEquals(at(2026, Calendar.DECEMBER, 27, 0, 0) - 1, CalendarUtils.getWeekEndAt(false, sunday));
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
