/*
 * Gives the current time moved to the last day of its month, keeping the time of day.
 */
package eventstore;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Last day of the current month.
 */
public final class ThisMonthEndProvider implements DateRange.DateProvider {

  public static final ThisMonthEndProvider INSTANCE = new ThisMonthEndProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    // getActualMaximum depends on month and year, for example 30 for April and 29 for February in
    // a leap year.
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    return cal.getTime();
  }
}
