/*
 * Gives day 1 of the current quarter's first month, keeping the time of day.
 */
package dates;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * First day of the current quarter.
 */
public final class QuarterStartProvider implements DateRange.DateProvider {

  public static final QuarterStartProvider INSTANCE = new QuarterStartProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    // Day 1 is set first, so no month change can overflow into the next month.
    cal.set(Calendar.DAY_OF_MONTH, 1);
    // MONTH is zero-based, so August (7) gives 7 / 3 * 3 = 6, which is July.
    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
    return cal.getTime();
  }
}
