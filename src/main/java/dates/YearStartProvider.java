/*
 * Gives the current time moved to 1 January of the same year, keeping the time of day; the shared
 * instance is INSTANCE.
 */
package dates;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * First day of the current year.
 */
public final class YearStartProvider implements DateRange.DateProvider {

  public static final YearStartProvider INSTANCE = new YearStartProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.DAY_OF_YEAR, 1);
    return cal.getTime();
  }
}
