/*
 * Supplies the current time as a new Date on each call, read from the system clock. The context is
 * ignored, so the single shared instance serves every caller.
 */
package app.model.codec;

import android.content.Context;

import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Its date is the current moment.
 */
public final class NowDateProvider implements DateRange.DateProvider {
  /**
   * This single instance is built with 1, which the constructor ignores.
   */
  public static final NowDateProvider DEFAULT = new NowDateProvider(1);

  public NowDateProvider(int id) {}

  @Override public Date getDate(Context context) {
    return new Date();
  }
}
