/*
 * Gives the last day of the previous year as a Date, keeping the current time of day. The result
 * depends only on the clock and the default time zone, not on the context.
 */
package app.model.codec;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Its date is the last day of the previous year.
 */
public final class LastYearEndProvider implements DateRange.DateProvider {
  public static final LastYearEndProvider DEFAULT = new LastYearEndProvider(0);
  public static final LastYearEndProvider ALTERNATE = new LastYearEndProvider(1);

  /**
   * The id is ignored, so both instances behave the same.
   */
  public LastYearEndProvider(int id) {}

  @Override public Date getDate(Context context) {
    // Last day of the previous year.
    Calendar c = Calendar.getInstance();
    // Jumps to January 1 of the current year in the default time zone.
    c.set(Calendar.DAY_OF_YEAR, 1);
    // Stepping back from day 1 rolls into the previous year, landing on its day 365 or 366. The
    // current time of day is kept.
    c.add(Calendar.DAY_OF_YEAR, -1);
    return c.getTime();
  }
}
