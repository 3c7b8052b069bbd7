// Holds the library-internal parts of LastWeekStartProvider from the first version (its Crashlytics report
// JSON parser kind, ReportJsonReader.Parser, that R8 merged into it), kept out of the build.
package app.model.codec;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Keeps no state and hands the whole value to ReportJsonReader.parseFrame, so one instance can
 * read any number of frames.
 */
public final class LastWeekStartProviderLibraryParts implements ReportJsonReader.Parser {

  @Override
  public Object read(JsonReader jsonReader) throws IOException {
    // Frame parsing is delegated. The id passed to the constructor has no effect.
    return ReportJsonReader.parseFrame(jsonReader);
  }
}
