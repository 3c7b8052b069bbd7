// Holds the library-internal parts of YesterdayDateProvider from the first version (the Crashlytics
// report JSON reader), kept out of the build.
package app.model.codec;

import android.util.JsonReader;

import java.io.IOException;

import java.util.Objects;

import report.ExecutionThread;
import report.ReportList;

/**
 * Reads one JSON object into an ExecutionThread. Keys may come in any order, unknown keys are
 * skipped, and a repeated key keeps its last value.
 */
public final class YesterdayDateProviderLibraryParts {

  @Override
  public Object read(JsonReader jsonReader) throws IOException {
    // The reader must be at the start of an object, or beginObject throws.
    jsonReader.beginObject();
    String name = null;
    Integer importance = null;
    ReportList frames = null;
    while (jsonReader.hasNext()) {
      String key = jsonReader.nextName();
      // A switch on a String compares with equals, so keys must match exactly, case included.
      switch (key) {
        case "frames":
          // Each element of the array is read by LastWeekStartProvider.DEFAULT.
          frames = ReportJsonReader.parseArray(jsonReader, LastWeekStartProvider.DEFAULT);
          break;
        case "name":
          // A JSON null makes nextString throw, so name is either text or unset.
          name = jsonReader.nextString();
          Objects.requireNonNull(name, "Null name");
          break;
        case "importance":
          // nextInt accepts a number, or a numeric string, that fits an int. A fractional or
          // out-of-range value throws NumberFormatException.
          importance = jsonReader.nextInt();
          break;
        default:
          // Unknown keys are consumed whole, nested values included.
          jsonReader.skipValue();
          break;
      }
    }
    // endObject requires every member to have been read before the checks below.
    jsonReader.endObject();
    // Absent fields are collected so one exception names them all. For example, with only name
    // read, the message ends " importance frames".
    String missing;
    if (name == null) {
      missing = " name";
    } else {
      missing = "";
    }
    if (importance == null) {
      missing = missing + " importance";
    }
    if (frames == null) {
      missing = missing + " frames";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    // This is reached only when name, importance and frames were all read.
    return new ExecutionThread(name, importance, frames, null);
  }
}
