/*
 * Supplies the start of last week as a Date, keeping the current time of day. It honours whether
 * weeks start on Monday or on Sunday. DEFAULT and ALTERNATE are shared instances, and the id is
 * unused.
 */
package app.model.codec;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

public final class LastWeekStartProvider implements DateRange.DateProvider {
  public static final LastWeekStartProvider DEFAULT = new LastWeekStartProvider(0);
  public static final LastWeekStartProvider ALTERNATE = new LastWeekStartProvider(1);

  public LastWeekStartProvider(int id) {}

  @Override public Date getDate(Context context) {
    // First day of the previous week, honouring whether weeks start on Monday.
    Calendar date = Calendar.getInstance();
    date.setFirstDayOfWeek(DateRange.isFirstDayMonday(context) ? Calendar.MONDAY : Calendar.SUNDAY);
    // This moves within the week defined by the first day set above. For example, on a Wednesday
    // with Monday weeks, it moves to this week's Monday.
    date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    if (!DateRange.isFirstDayMonday(context)) {
      // When weeks don't start on Monday, this moves to the day before Monday. Subtracting seven
      // more days then reaches the start of the previous week.
      date.add(Calendar.DAY_OF_YEAR, -1);
    }
    date.add(Calendar.DAY_OF_YEAR, -7);
    return date.getTime();
  }
}
