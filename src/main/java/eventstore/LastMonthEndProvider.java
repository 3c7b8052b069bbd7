/*
 * Gives day 1 of the current month minus one day, keeping the time of day.
 */
package eventstore;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Last day of the previous month.
 */
public final class LastMonthEndProvider implements DateRange.DateProvider {

  public static final LastMonthEndProvider INSTANCE = new LastMonthEndProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.DAY_OF_MONTH, 1);
    // In March this yields 28 or 29 February; in January it yields 31 December of the year before.
    cal.add(Calendar.DAY_OF_YEAR, -1);
    return cal.getTime();
  }
}
