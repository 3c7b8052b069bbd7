/*
 * Gives the day before the current week's first day, which is the previous week's last day,
 * keeping the time of day.
 */
package dates;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Last day of the previous week, honouring whether weeks start on Monday.
 */
public final class LastWeekEndProvider implements DateRange.DateProvider {

  public static final LastWeekEndProvider INSTANCE = new LastWeekEndProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    cal.setFirstDayOfWeek(DateRange.isFirstDayMonday(context) ? Calendar.MONDAY : Calendar.SUNDAY);
    cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
    // add carries into month and year, so a week starting on 1 January yields 31 December of the
    // year before.
    cal.add(Calendar.DAY_OF_YEAR, -1);
    return cal.getTime();
  }
}
