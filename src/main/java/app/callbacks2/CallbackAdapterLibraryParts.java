// Holds the library-internal parts of CallbackAdapter from the first version (datatransport CCT
// backend request and event-store SQL, Play services task and Firebase listener kinds), kept out
// of the build.
package app.callbacks2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;

import app.eventstore.u_2;

import h5.i_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import w2.m_2;
import w2.s_2;

/**
 * Each constructor records a kind and a target. c, g and a cast target to the type each expects,
 * and a(Object) also switches on kind, so an object must only be used through the method that
 * matches how it was built.
 */
public final class CallbackAdapterLibraryParts {

  /**
   * The string is run as SQL by the default branch of a(Object).
   */
  public CallbackAdapter(String object) {
    this.kind = 1;
    this.target = object;
  }

  /**
   * kind 2. c(String, Bundle) casts target to b7.a_2 without checking kind.
   */
  public CallbackAdapter(b7.a_2 target) {
    this.kind = 2;
    this.target = target;
  }

  /**
   * kind 3. g(...) counts this latch down.
   */
  public CallbackAdapter(CountDownLatch target) {
    this.kind = 3;
    this.target = target;
  }

  /**
   * kind 0. a(Object) sends an HTTP request through this backend.
   */
  public CallbackAdapter(d_2 target) {
    this.kind = 0;
    this.target = target;
  }

  /**
   * Hands requestKey and result unchanged to field b of the target.
   */
  @Override
  public void c(String requestKey, Bundle result) {
    ((b7.a_2) target).b.c(requestKey, result);
  }

  /**
   * The task argument is never read; the call only counts the latch down.
   */
  @Override
  public Object g(i_2 snapshotTask) {
    CountDownLatch countDownLatch = (CountDownLatch) this.target;
    // Each call releases one count of the latch; the returned value is always null.
    countDownLatch.countDown();
    return null;
  }

  /**
   * kind 0 expects the backend's request object as arg and returns a d_2.b_2 holding a status
   * code, an optional redirect URL and a body value. Any other kind expects an SQLiteDatabase and
   * returns null.
   */
  @Override
  public Object a(Object arg) {
    // SQL errors from the default branch, like failures after the request body is written, leave
    // through the outer catch below.
    try {
      switch (kind) {
        case 0: {
          d_2 httpTransportBackend = (d_2) target;
          d_2.a_2 request = (d_2.a_2) arg;

          // The request URL is logged before the connection is opened.
          e1.c_2.b("CctTransportBackend", "Making request to: %s", request.a);
          HttpURLConnection c = (HttpURLConnection) request.a.openConnection();
          // 30000 ms is 30 s to connect; the read timeout comes from the backend field g.
          c.setConnectTimeout(30000);
          c.setReadTimeout(httpTransportBackend.g);
          // Enables a request body; HttpURLConnection's getOutputStream below throws when doOutput
          // is false.
          c.setDoOutput(true);
          // Redirects are not followed. 301, 302 and 307 are returned to the caller with their
          // Location URL.
          c.setInstanceFollowRedirects(false);
          c.setRequestMethod("POST");
          c.setRequestProperty(
              "User-Agent", String.format("datatransport/%s android/", "3.0.0"));
          // Declares the gzip compression applied to the body below. Accept-Encoding asks for a
          // gzip reply, which is handled when reading.
          c.setRequestProperty("Content-Encoding", "gzip");
          c.setRequestProperty("Content-Type", "application/json");
          c.setRequestProperty("Accept-Encoding", "gzip");
          // The API key header is sent only when the request carries one.
          if (request.c != null) {
            c.setRequestProperty("X-Goog-Api-Key", request.c);
          }
          // Resources close in reverse order, so the gzip stream closes and writes its trailer
          // before the output stream.
          try (OutputStream os = c.getOutputStream();
              GZIPOutputStream gzipOutputStream = new GZIPOutputStream(os)) {
            ((k8.d_2) httpTransportBackend.a)
                .a(request.b, new BufferedWriter(new OutputStreamWriter(gzipOutputStream)));
          } catch (ConnectException | UnknownHostException e) {
            // A connection that cannot be opened becomes a 500 response value instead of an
            // exception.
            e1.c_2.d("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new d_2.b_2(500, null, 0);
          } catch (i8.c_2 | IOException e) {
            // ConnectException and UnknownHostException are also IOExceptions, but the earlier
            // catch takes them first. Only other write or encoding failures become 400.
            e1.c_2.d("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new d_2.b_2(400, null, 0);
          }

          // Failures from here on fall outside those catches and leave through the outer catch
          // unchanged.
          int responseCode = c.getResponseCode();
          // Status and headers are logged before the code is checked.
          e1.c_2.f("CctTransportBackend", "Status Code: " + responseCode);
          e1.c_2.f("CctTransportBackend", "Content-Type: " + c.getHeaderField("Content-Type"));
          e1.c_2.f(
              "CctTransportBackend", "Content-Encoding: " + c.getHeaderField("Content-Encoding"));

          // A redirect returns its code and the Location URL with body value 0. A missing Location
          // makes new URL throw, which leaves through the outer catch.
          if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String redirect = c.getHeaderField("Location");
            return new d_2.b_2(responseCode, new URL(redirect), 0);
          }

          // Any other non-200 code returns only the code, with no URL and no body value.
          if (responseCode != 200) {
            return new d_2.b_2(responseCode, null, 0);
          }

          // Only a Content-Encoding of exactly "gzip" is decompressed; any other value is read as
          // is.
          try (InputStream inputStream = c.getInputStream();
              InputStream content =
                  "gzip".equals(c.getHeaderField("Content-Encoding"))
                      ? new GZIPInputStream(inputStream)
                      : inputStream) {
            // The reader over the body goes to s_2.a. Field a of the m_2 result is returned with
            // status 200 and no URL.
            return new d_2.b_2(
                responseCode,
                null,
                ((m_2) s_2.a(new BufferedReader(new InputStreamReader(content)))).a);
          }
        }
        // The SQL from the String constructor runs first, then events with 16 or more attempts are
        // deleted, so rows that statement changed are already counted.
        default: {
          ((SQLiteDatabase) arg).compileStatement((String) this.target).execute();
          SQLiteStatement retry =
              ((SQLiteDatabase) arg)
                  .compileStatement("DELETE FROM events WHERE num_attempts >= 16");
          retry.execute();
          // Returns null, so the caller gets no row count from either statement.
          return null;
        }
      }
    } catch (Throwable thrown) {
      // Checked exceptions are rethrown as they are, not wrapped.
      throw sneakyThrow(thrown);
    }

  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so no throws clause is needed. The
    // method never returns; the return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
