package net.garvotec.android.apps.focustimer.utils;

import java.util.Calendar;

public class CalendarUtils {
    public static long getWeekStart(boolean countingWeeksFromMonday) {
        return getWeekStartAt(countingWeeksFromMonday, System.currentTimeMillis());
    }

    /**
     * Returns midnight of the Monday in the calendar's current week, or the Sunday before it when
     * weeks start on Sunday, in the default time zone. Setting DAY_OF_WEEK resolves within the
     * current week, which starts on the day the flag names, whatever the locale.
     */
    public static long getWeekStartAt(boolean countingWeeksFromMonday, long atSystemTime) {
        Calendar calStartTime = Calendar.getInstance();
        calStartTime.setTimeInMillis(atSystemTime);
        calStartTime.set(Calendar.HOUR_OF_DAY, 0);
        calStartTime.clear(Calendar.MINUTE);
        calStartTime.clear(Calendar.MILLISECOND);
        calStartTime.clear(Calendar.SECOND);
        calStartTime.setFirstDayOfWeek(countingWeeksFromMonday ? Calendar.MONDAY : Calendar.SUNDAY);
        calStartTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (!countingWeeksFromMonday) {
            calStartTime.add(Calendar.DAY_OF_YEAR, -1);
        }
        return calStartTime.getTimeInMillis();
    }

    public static long getWeekEnd(boolean countingWeeksFromMonday) {
        return getWeekEndAt(countingWeeksFromMonday, System.currentTimeMillis());
    }

    /**
     * Returns the last millisecond before the next week start: the Monday plus one week, minus a
     * day for Sunday weeks, minus 1 ms. For example, a week from Monday 00:00 ends Sunday
     * 23:59:59.999.
     */
    public static long getWeekEndAt(boolean countingWeeksFromMonday, long atSystemTime) {
        Calendar calEndTime = Calendar.getInstance();
        calEndTime.setTimeInMillis(atSystemTime);
        calEndTime.set(Calendar.HOUR_OF_DAY, 0);
        calEndTime.clear(Calendar.MINUTE);
        calEndTime.clear(Calendar.MILLISECOND);
        calEndTime.clear(Calendar.SECOND);
        calEndTime.setFirstDayOfWeek(countingWeeksFromMonday ? Calendar.MONDAY : Calendar.SUNDAY);
        calEndTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calEndTime.add(Calendar.WEEK_OF_YEAR, 1);
        if (!countingWeeksFromMonday) {
            calEndTime.add(Calendar.DAY_OF_YEAR, -1);
        }
        return calEndTime.getTimeInMillis() - 1;
    }
}
