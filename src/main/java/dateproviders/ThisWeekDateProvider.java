/*
 * Gives the current time moved to the first day of its week, with the week's start from
 * DateRange.isFirstDayMonday, keeping the time of day.
 */
package dateproviders;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * First day of the current week, honouring whether weeks start on Monday.
 */
public final class ThisWeekDateProvider implements DateRange.DateProvider {

  public static final ThisWeekDateProvider INSTANCE = new ThisWeekDateProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    cal.setFirstDayOfWeek(DateRange.isFirstDayMonday(context) ? Calendar.MONDAY : Calendar.SUNDAY);
    // On a Sunday this yields the Monday six days earlier when weeks start on Monday, since that
    // Sunday ends the week, and the same Sunday otherwise.
    cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
    return cal.getTime();
  }
}
