/*
 * Parses a JSON object into a CustomAttribute built from its string "key" and "value" properties
 * and skips any other property. It throws if either of the two is absent. It also acts as a date
 * provider that returns the current time.
 */
package app.model.codec;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import net.garvotec.android.apps.focustimer.model.DateRange;
import report.CustomAttribute;

public final class KeyValueAdapter implements ReportJsonReader.Parser, DateRange.DateProvider {
  public static final KeyValueAdapter DEFAULT = new KeyValueAdapter(0);
  public static final KeyValueAdapter ALTERNATE = new KeyValueAdapter(1);

  public KeyValueAdapter(int id) {}

  @Override
  public Object read(JsonReader jsonReader) throws IOException {
    jsonReader.beginObject();
    String key = null;
    String value = null;
    while (jsonReader.hasNext()) {
      String property = jsonReader.nextName();
      // If a property repeats, the later value overwrites the earlier one. Unknown names are
      // skipped so the reader moves on to the next name.
      if (property.equals("key")) {
        key = jsonReader.nextString();
        Objects.requireNonNull(key, "Null key");
      } else if (property.equals("value")) {
        value = jsonReader.nextString();
        Objects.requireNonNull(value, "Null value");
      } else {
        jsonReader.skipValue();
      }
    }
    jsonReader.endObject();
    // Lists the absent names: with only "value" present the message reads "Missing required
    // properties: key", and with neither present it ends " key value".
    String missing;
    if (key == null) {
      missing = " key";
    } else {
      missing = "";
    }
    if (value == null) {
      missing = missing + " value";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new CustomAttribute(key, value, null);
  }

  @Override public Date getDate(Context context) {
    // Each call returns a new Date for the current moment; the context is not read.
    return new Date();
  }
}
