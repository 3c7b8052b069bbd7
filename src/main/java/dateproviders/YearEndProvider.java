/*
 * Gives the current time moved to 31 December of the same year, keeping the time of day; the
 * shared instance is INSTANCE.
 */
package dateproviders;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Last day of the current year.
 */
public final class YearEndProvider implements DateRange.DateProvider {

  public static final YearEndProvider INSTANCE = new YearEndProvider();

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.MONTH, Calendar.DECEMBER);
    // December always has 31 days, so the fixed day never rolls over.
    cal.set(Calendar.DAY_OF_MONTH, 31);
    return cal.getTime();
  }
}
