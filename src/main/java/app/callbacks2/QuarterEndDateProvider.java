package app.callbacks2;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

public final class QuarterEndDateProvider implements DateRange.DateProvider {

  public static final QuarterEndDateProvider INSTANCE = new QuarterEndDateProvider(1);

  /**
   * The argument is not stored, so every instance behaves the same.
   */
  public QuarterEndDateProvider(int kind) {}

  @Override
  public Date getDate(Context context) {
    Calendar cal = Calendar.getInstance();
    int currentMonth = cal.get(Calendar.MONTH);
    // integer division: 0..2 -> 0, 3..5 -> 1 ...
    int currentQuarter = currentMonth / 3;
    // go to last month of the quarter and set the day to the last day of the month
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.MONTH, (currentQuarter * 3) + 2);
    // Example: August is month 7, quarter 2, so month 8 (September) and day 30. The current time
    // of day is kept.
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    return cal.getTime();
  }
}
