package app.model.codec;

import android.content.Context;

import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Its date is the current moment.
 */
public final class CurrentAdapter implements DateRange.DateProvider {
  /**
   * This single instance is built with 1, which the constructor ignores.
   */
  public static final CurrentAdapter DEFAULT = new CurrentAdapter(1);

  public CurrentAdapter(int id) {}

  @Override public Date getDate(Context context) {
    return new Date();
  }
}
