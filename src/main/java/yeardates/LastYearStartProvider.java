/*
 * Stateless DateProvider shared through INSTANCE; the context is not used.
 */
package yeardates;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * First day of the previous year.
 */
public final class LastYearStartProvider implements DateRange.DateProvider {

  public static final LastYearStartProvider INSTANCE = new LastYearStartProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    // Going to day 1 first and then back one year gives 1 January of last year. The time of day
    // stays as it is now.
    cal.set(Calendar.DAY_OF_YEAR, 1);
    cal.add(Calendar.YEAR, -1);
    return cal.getTime();
  }
}
