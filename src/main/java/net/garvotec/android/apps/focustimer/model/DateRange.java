/*
 * Lists the date range filters shown in a spinner, each pairing a label resource with providers
 * for its start and end dates. format builds the visible label. getStartMillis moves the start
 * date to 00:00:00.000 local time, and getEndMillis moves the end date to 23:59:59.999. Single-day
 * ranges reuse their start provider as the end. CUSTOM has no providers: its dates reach format
 * from the caller, and both millis getters return 0 for it. isFirstDayMonday reads the week-start
 * preference.
 */
package net.garvotec.android.apps.focustimer.model;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.StringRes;

import app.callbacks2.QuarterEndDateProvider;

import app.focustimer.core.PreferencesHelper;

import app.model.codec.NowDateProvider;
import app.model.codec.LastYearEndProvider;
import app.model.codec.LastWeekStartProvider;
import app.model.codec.YesterdayDateProvider;

import dateproviders.ThisWeekDateProvider;
import dateproviders.YearEndProvider;

import dates.LastWeekEndProvider;
import dates.QuarterStartProvider;
import dates.YearStartProvider;

import eventstore.LastMonthEndProvider;
import eventstore.LastMonthStartProvider;
import eventstore.ThisMonthEndProvider;
import eventstore.ThisMonthStartProvider;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.R;

import app.ui.EnumSpinnerAdapter;

import yeardates.LastYearStartProvider;

/**
 * Date ranges with a label and providers of their start and end dates.
 */
public enum DateRange implements EnumSpinnerAdapter.RangeLabelFormatter {
    /**
     * TODAY and YESTERDAY have no end provider and set the start-as-end flag, so each covers
     * exactly one whole day.
     */
    TODAY(R.string.date_range_today, NowDateProvider.DEFAULT, null, false, true),
    YESTERDAY(R.string.date_range_yesterday, YesterdayDateProvider.DEFAULT, null, false, true),
    /**
     * THIS_WEEK ends with the same provider TODAY starts with.
     */
    THIS_WEEK(R.string.date_range_this_week, ThisWeekDateProvider.INSTANCE, NowDateProvider.DEFAULT, false, false),
    LAST_WEEK(R.string.date_range_last_week, LastWeekStartProvider.DEFAULT, LastWeekEndProvider.INSTANCE, false, false),
    THIS_MONTH(R.string.date_range_this_month, ThisMonthStartProvider.INSTANCE, ThisMonthEndProvider.INSTANCE, false, false),
    LAST_MONTH(R.string.date_range_last_month, LastMonthStartProvider.INSTANCE, LastMonthEndProvider.INSTANCE, false, false),
    THIS_QUARTER(R.string.date_range_this_quarter, QuarterStartProvider.INSTANCE, QuarterEndDateProvider.INSTANCE, false, false),
    THIS_YEAR(R.string.date_range_this_year, YearStartProvider.INSTANCE, YearEndProvider.INSTANCE, false, false),
    LAST_YEAR(R.string.date_range_last_year, LastYearStartProvider.INSTANCE, LastYearEndProvider.DEFAULT, false, false),
    /**
     * CUSTOM is the only constant with isCustom set and the only one without a start provider.
     */
    CUSTOM(R.string.date_range_custom, null, null, true, false)
    ;
    /**
     * String resource id of the label text that format starts with.
     */
    public final int mLabelResId;
    /**
     * Provider of start date for current date range
     */
    public final DateProvider mStartProvider;
    /**
     * Provider of end date for current date range
     */
    public final DateProvider mEndProvider;
    public final boolean mIsCustom;
    /**
     * Read only by getEndMillis, and only when mEndProvider is null.
     */
    public final boolean mShouldUseStartAsEndDate;

    /**
     * @param labelResId               Label resource identifier used as label text for this date range filter
     *                                 item
     * @param startProvider            DateProvider for DateRange start date
     * @param endProvider              DateProvider for DateRange end date
     * @param isCustom                 True if date range is specified by user.
     * @param shouldUseStartAsEndDate  True if the start date provider also gives the end date
     *                                 when there is no end date provider
     */
    DateRange(@StringRes int labelResId, DateProvider startProvider, DateProvider endProvider, boolean isCustom, boolean shouldUseStartAsEndDate) {
        this.mLabelResId = labelResId;
        this.mStartProvider = startProvider;
        this.mEndProvider = endProvider;
        this.mIsCustom = isCustom;
        this.mShouldUseStartAsEndDate = shouldUseStartAsEndDate;
    }

    /**
     * True only when the stored preference is exactly "MONDAY", with a case-sensitive match;
     * "monday" or any other value gives false.
     */
    public static boolean isFirstDayMonday(Context context) {
        final String mondayPreference = context.getString(R.string.preferences_key_first_day_of_week);
        final String firstDayPreferenceValue = PreferencesHelper.getStringPreferenceByKey(context, mondayPreference);
        return firstDayPreferenceValue.equals("MONDAY");
    }

    @Override
    public String format(Context context, long startDateMillis, long endDateMillis) {
        StringBuilder label = new StringBuilder(context.getString(mLabelResId));
        StringBuilder subLabel = new StringBuilder();
        if (mIsCustom && startDateMillis != 0 && endDateMillis != 0) {
            subLabel.append(" (");
            subLabel.append(formatDate(context, startDateMillis));
            subLabel.append(" - ");
            subLabel.append(formatDate(context, endDateMillis));
            subLabel.append(")");
        } else if (mStartProvider != null) {
            subLabel.append(" (");
            subLabel.append(formatDate(context, mStartProvider.getDate(context).getTime()));
            if (mEndProvider != null) {
                subLabel.append(" - ");
                subLabel.append(formatDate(context, mEndProvider.getDate(context).getTime()));
            }
            subLabel.append(")");
        }
        label.append(subLabel);
        return label.toString();
    }

    public final String formatDate(Context context, long dateMillis) {
        // Date only, with an abbreviated month and the year, formatted for the device locale; the
        // time of day is left out.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, dateMillis, flags);
    }

    /**
     * Keeps the provider's day and zeroes the time in the default time zone, so a provider date at
     * 14:30 becomes 00:00:00.000 of that same day. Returns 0 when there is no start provider.
     */
    public long getStartMillis(Context context) {
        if (mStartProvider != null) {
            Date date = mStartProvider.getDate(context);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();

        }
        return 0;
    }

    /**
     * Sets the last millisecond of the given day, so a range ending here still includes times late
     * on that day.
     */
    public final long endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * The end provider is used if there is one; otherwise single-day ranges use the start
     * provider, and all others return 0. CUSTOM takes that last path.
     */
    public long getEndMillis(Context context) {
        DateProvider provider;
        if (mEndProvider != null) {
            provider = mEndProvider;
        } else {
            if (mShouldUseStartAsEndDate) {
                // same day - no range
                provider = mStartProvider;
            } else {
                return 0;
            }
        }
        Date date = provider.getDate(context);

        return endOfDay(date);
    }

    /**
     * Provides date start/end date for date range.
     */
    public interface DateProvider {
        /**
         * Takes a Context so that a provider can read resources or preferences when computing its
         * date.
         */
        Date getDate(Context context);
    }
}
