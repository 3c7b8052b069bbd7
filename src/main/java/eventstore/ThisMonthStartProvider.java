/*
 * Gives the current time moved to day 1 of the same month and year, keeping the time of day; the
 * shared instance is INSTANCE.
 */
package eventstore;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * First day of the current month.
 */
public final class ThisMonthStartProvider implements DateRange.DateProvider {

  public static final ThisMonthStartProvider INSTANCE = new ThisMonthStartProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.DAY_OF_MONTH, 1);
    return cal.getTime();
  }
}
