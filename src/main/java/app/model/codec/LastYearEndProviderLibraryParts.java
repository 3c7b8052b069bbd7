// Holds the library-internal parts of LastYearEndProvider from the first version (the Crashlytics report
// file JSON reader), kept out of the build.
package app.model.codec;

import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;

import java.util.Objects;

import report.ReportFile;

/**
 * Reads one object with "filename" and Base64 "contents" into a ReportFile. Other properties are
 * skipped.
 */
public final class LastYearEndProviderLibraryParts {

  @Override
  public Object read(JsonReader jsonReader) throws IOException {
    // The reader must be positioned at an object; any other token makes beginObject throw
    // IllegalStateException.
    jsonReader.beginObject();
    String filename = null;
    byte[] contents = null;
    while (jsonReader.hasNext()) {
      String property = jsonReader.nextName();
      if (property.equals("filename")) {
        // A JSON null here makes nextString throw, so filename is either text or never set.
        filename = jsonReader.nextString();
        Objects.requireNonNull(filename, "Null filename");
      } else if (property.equals("contents")) {
        // Contents must be Base64 text in NO_WRAP form. Malformed input makes decode throw instead
        // of leaving contents unset.
        contents = Base64.decode(jsonReader.nextString(), Base64.NO_WRAP);
        Objects.requireNonNull(contents, "Null contents");
      } else {
        // Unknown properties are consumed whole, including nested objects or arrays, so added
        // fields do not break reading.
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
    // Checked only after endObject, so a missing field is reported once the whole object has been
    // consumed.
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    // The third constructor argument is always null from this reader.
    return new ReportFile(filename, contents, null);
  }
}
