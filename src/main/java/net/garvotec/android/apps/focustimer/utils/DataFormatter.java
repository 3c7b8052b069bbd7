/*
 * Turns times, durations, counts and tags into display text. Some methods take a Context to reach
 * string and plural resources or the device's 12/24-hour setting, while others format with an
 * explicit or default Locale. Package-private overloads such as pickWeekdayName and
 * formatMinutes(int, boolean, Locale) take the values that the public methods read from the
 * system, so their logic runs without a Context. Durations are split into whole hours plus
 * leftover minutes by getWholeHours and roundToMinutesLogged.
 */
package net.garvotec.android.apps.focustimer.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Tag;

import timber.log.Timber;

public class DataFormatter {
    public static String getWeekdayName(int index, boolean
            countingWeeksFromMonday, Locale locale) {
        // getWeekdays() is indexed by Calendar constants, 1 for Sunday through 7 for Saturday,
        // with slot 0 unused.
        String[] dowNames = new DateFormatSymbols(locale).getWeekdays();
        return pickWeekdayName(index, countingWeeksFromMonday, dowNames);
    }

    static String pickWeekdayName(int index, boolean countingWeeksFromMonday, String[] dowNames) {
        // Index 0 is the first day of the week: Monday-first maps 0 to slot 2 (Monday) and 6 to 8,
        // which wraps to slot 1 (Sunday); Sunday-first maps 0 straight to slot 1.
        final int dowIndex = countingWeeksFromMonday ? (index + 2) : (index + 1);
        int finalIdx = dowIndex >= dowNames.length ? 1 : dowIndex;
        final String dayName = dowNames[finalIdx];
        // Only the first character is uppercased, which matters for locales whose weekday names
        // are lowercase.
        return dayName.substring(0, 1)
                .toUpperCase() + dayName.substring(1);
    }

    public static String formatMinutesOfDay(Context ctx, int timeOfDayInMinutes, Locale locale) {
        return formatMinutes(timeOfDayInMinutes, DateFormat.is24HourFormat(ctx), locale);
    }

    static String formatMinutes(int timeOfDayInMinutes, boolean is24HourFormat, Locale locale) {
        if (is24HourFormat) {
            int hours = timeOfDayInMinutes / 60;
            int minutes = timeOfDayInMinutes % 60;
            // A minute count of a full day or more shows as hour 0, e.g. 1440 gives "0:00", while
            // 90 gives "1:30".
            if (hours >= 24) {
                hours = 0;
            }
            return String.format(locale, "%d:%02d", hours, minutes);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // The default Calendar is lenient, so minutes past 59 roll into hours: 90 becomes
            // 01:30 with the locale's morning marker, and the date part is ignored by the pattern.
            cal.set(Calendar.MINUTE, timeOfDayInMinutes);
            return new SimpleDateFormat("hh:mm aa", locale).format(cal.getTime());
        }
    }

    public static String formatDuration(Context context, long duration) {
        // Minutes are not capped at 60, e.g. 3725000 ms gives "62:05"; Locale.US keeps ASCII
        // digits.
        return String.format(Locale.US, "%d:%02d", duration / DateUtils.MINUTE_IN_MILLIS, (duration % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
    }

    public static String formatDuration(long duration) {
        return formatDuration(null, duration);
    }

    /**
     * A length in minutes, e.g. 25 gives "25 min".
     */
    public static String formatMinutes(Context context, int minutes) {
        // The plural resource picks its form by count, and the same count is passed again as the
        // format argument.
        return context.getResources().getQuantityString(R.plurals.format_minutes, minutes, minutes);
    }

    public static String formatSessionCount(Context context, int sessionCount) {
        return context.getResources().getQuantityString(R.plurals.format_session_count, sessionCount, sessionCount);
    }

    public static String formatClockTime(long timestamp, boolean is24HourFormat) {
        return new SimpleDateFormat(is24HourFormat ? "H:mm" : "h:mm a", Locale.getDefault()).format(timestamp);
    }

    public static String formatDateRange(Context ctx, long dateTimeFrom, long dateTimeTo) {
        final java.text.DateFormat dateFormat = DateFormat.getDateFormat(ctx);
        return dateFormat.format(dateTimeFrom) + " — " + dateFormat.format(dateTimeTo);
    }

    public static String formatDate(Context ctx, long dateTimeMillis) {
        return formatDateTime(ctx, dateTimeMillis, false);
    }

    public static String formatDateTime(Context ctx, long dateTimeMillis, boolean showWeekday) {
        return DateUtils.formatDateTime(ctx, dateTimeMillis, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | (showWeekday ? DateUtils.FORMAT_SHOW_WEEKDAY : 0));
    }

    public static String formatDateAndTime(Context ctx, long dateTimeMillis) {
        return DateUtils.formatDateTime(ctx, dateTimeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
    }

    public static String formatHours(Context ctx, float hoursValue) {
        if (!Float.isNaN(hoursValue)) {
            final double value = hoursValue;
            // Chooses the resource for whole or fractional hours, e.g. 2.0 versus 2.5, while NaN
            // marks a missing value.
            final boolean isNonZeroDecimalPart = value - Math.floor(value) != 0.0;
            return isNonZeroDecimalPart ? ctx.getString(R.string.format_hours_non_whole, hoursValue) : ctx.getString(R.string.format_hours_whole, hoursValue);
        } else {
            return ctx.getString(R.string.format_hours_missing);
        }
    }

    public static String formatOptionalInt(Context ctx, int intValue) {
        // Any negative value, not only -1, selects the missing-value text.
        if (intValue >= 0) {
            return ctx.getString(R.string.format_day_of_week, intValue);
        } else {
            return ctx.getString(R.string.format_day_of_week_missing);
        }
    }

    public static String formatTimeRange(Context ctx, long dateTimeFrom, long dateTimeTo) {
        final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(ctx);
        return timeFormat.format(dateTimeFrom) + " — " + timeFormat.format(dateTimeTo);
    }

    public static String formatAmount(Context ctx, int amount) {
        return ctx.getString(R.string.money_amount, amount);
    }

    public static String formatHoursAndMinutes(Context context, long totalTimeInMillis) {
        // Hours and the minutes left within the hour are computed separately, e.g. 3751000 ms
        // gives 1 hour and 3 minutes.
        final int hoursLogged = getWholeHours(totalTimeInMillis);
        final int minutesLogged = roundToMinutesLogged(totalTimeInMillis);

        return context.getResources().getString(R.string.hours_and_minutes_logged, hoursLogged, minutesLogged);
    }

    public static String formatHoursOnly(Context context, long totalTimeInMillis) {
        final int hoursLogged = getWholeHours(totalTimeInMillis);
        return context.getResources().getString(R.string.hours_logged_only, hoursLogged);
    }

    public static int roundToMinutes(long timeInMillis) {
        // Seconds are truncated to whole seconds first, so only 31 s or more rounds up: 90000 ms
        // gives 1, 91000 ms gives 2.
        final int minutes = (int) (timeInMillis / DateUtils.MINUTE_IN_MILLIS);
        final int seconds = (int) ((timeInMillis % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
        return seconds > 30 ? (minutes + 1) : minutes;
    }

    public static int roundToMinutesLogged(long totalTimeInMillis) {
        int minutesLogged;
        // Taking the remainder after whole hours keeps the minute count below 60 before rounding,
        // which pairs it with getWholeHours.
        long minutesInMillis = totalTimeInMillis % DateUtils.HOUR_IN_MILLIS;
        minutesLogged = (int) (minutesInMillis / DateUtils.MINUTE_IN_MILLIS);
        final int secondsLogged = (int) ((minutesInMillis % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
        final int finalMinutes = secondsLogged > 30 ? (minutesLogged + 1) : minutesLogged;
        Timber.d("totalTimeInMillis: %d -> %d m %d s -> %d m", totalTimeInMillis, minutesLogged, secondsLogged, finalMinutes);
        return finalMinutes;
    }

    public static int getWholeHours(long totalTimeInMillis) {
        // Truncates toward zero, e.g. 7199999 ms gives 1.
        return (int) (totalTimeInMillis / DateUtils.HOUR_IN_MILLIS);
    }

    public static String formatTags(Set<Tag> tags) {
        StringBuilder sb = new StringBuilder();
        // Labels follow the set's own iteration order; an empty set yields an empty string.
        for (Tag tag : tags) {
            sb.append(tag.getLabel());
            sb.append(", ");
        }
        if (sb.length() > 0) {
            // drop the trailing separator
            sb.setLength(sb.length() - ", ".length());
        }
        return sb.toString();
    }

    public static String formatHourLabel(Context context, int hour, boolean atTheEnd) {
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        Calendar cal = Calendar.getInstance();
        // Only the hour is set; the current minutes remain but the pattern prints a fixed :00, and
        // hour 24 rolls over to 0 on the lenient Calendar.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        // Midnight as the end of a range reads as 24:00 or 12:00am instead of the start-of-day
        // form.
        if (atTheEnd && (hour == 0 || hour == 24)) {
            return is24HourFormat ? "24:00" : "12:00am";
        }
        String format = is24HourFormat ? "H:00" : "h:00a";
        return new SimpleDateFormat(format, Locale.getDefault()).format(cal.getTime());
    }

    public static String formatDefaultDateTime(long timestamp) {
        return SimpleDateFormat.getDateTimeInstance().format(new Date(timestamp));
    }
}
