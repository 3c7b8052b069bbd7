package app.model.codec;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import net.garvotec.android.apps.focustimer.model.DateRange;
import report.ReportFile;

/**
 * Reads one object with "filename" and Base64 "contents" into a ReportFile. Other properties are
 * skipped.
 */
public final class FileAdapter implements ReportJsonReader.Parser, DateRange.DateProvider {
  public static final FileAdapter DEFAULT = new FileAdapter(0);
  public static final FileAdapter ALTERNATE = new FileAdapter(1);

  /**
   * The id is ignored, so both instances behave the same.
   */
  public FileAdapter(int id) {}

  @Override
  public Object read(JsonReader jsonReader) throws IOException {
    jsonReader.beginObject();
    String filename = null;
    byte[] contents = null;
    while (jsonReader.hasNext()) {
      String property = jsonReader.nextName();
      if (property.equals("filename")) {
        filename = jsonReader.nextString();
        Objects.requireNonNull(filename, "Null filename");
      } else if (property.equals("contents")) {
        // Contents must be Base64 text in NO_WRAP form. Malformed input makes decode throw instead
        // of leaving contents unset.
        contents = Base64.decode(jsonReader.nextString(), Base64.NO_WRAP);
        Objects.requireNonNull(contents, "Null contents");
      } else {
        jsonReader.skipValue();
      }
    }
    jsonReader.endObject();
    // Both absences are reported in one message, e.g. " filename contents".
    String missing;
    if (filename == null) {
      missing = " filename";
    } else {
      missing = "";
    }
    if (contents == null) {
      missing = missing + " contents";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new ReportFile(filename, contents, null);
  }

  @Override public Date getDate(Context context) {
    // Last day of the previous year.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.DAY_OF_YEAR, 1);
    // Stepping back from day 1 rolls into the previous year, landing on its day 365 or 366. The
    // current time of day is kept.
    c.add(Calendar.DAY_OF_YEAR, -1);
    return c.getTime();
  }
}
