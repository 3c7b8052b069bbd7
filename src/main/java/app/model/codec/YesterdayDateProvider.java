/*
 * Supplies the moment exactly 24 hours before the call as a Date. It subtracts a fixed span rather
 * than a calendar day, so across a daylight-saving change the wall-clock time can differ from now
 * by an hour.
 */
package app.model.codec;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Its date is one day (24 hours) ago.
 */
public final class YesterdayDateProvider implements DateRange.DateProvider {
  public static final YesterdayDateProvider DEFAULT = new YesterdayDateProvider(0);
  public static final YesterdayDateProvider ALTERNATE = new YesterdayDateProvider(1);

  /**
   * The id is ignored, so DEFAULT and ALTERNATE behave identically.
   */
  public YesterdayDateProvider(int id) {}

  /**
   * 86400000 ms = 24 × 60 × 60 × 1000. The context is unused.
   */
  @Override public Date getDate(Context context) {
    // One day (24 hours) ago.
    return new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
  }
}
