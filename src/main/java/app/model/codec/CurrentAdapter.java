package app.model.codec;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.util.Date;

import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Parses frames the same way as LastWeekAdapter, but its date is the current moment.
 */
public final class CurrentAdapter implements ReportJsonReader.Parser, DateRange.DateProvider {
  /**
   * This single instance is built with 1, which the constructor ignores.
   */
  public static final CurrentAdapter DEFAULT = new CurrentAdapter(1);

  public CurrentAdapter(int id) {}

  @Override
  public Object read(JsonReader jsonReader) throws IOException {
    return ReportJsonReader.parseFrame(jsonReader);
  }

  @Override public Date getDate(Context context) {
    return new Date();
  }
}
