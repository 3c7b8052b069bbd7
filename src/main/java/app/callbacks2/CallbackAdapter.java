package app.callbacks2;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;

import app.callbacks.GoogleSignInActivity;
import auth.GoogleSignInFragment;

import app.eventstore.u_2;

import util2.Checks;

import ea.r_2;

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

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.AddWidgetActivity;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.ChipView;
import net.garvotec.android.apps.focustimer.view.TagsView;

import o4.zf;

import user.UserUtils;

import util.CommonUtils;
import app.focustimer.core.EditionManager;
import util.PreferencesUtils;

import w2.m_2;
import w2.s_2;

import x6.q_2;

/**
 * One callback object for several listener interfaces. The constructor used decides what
 * {@code target} holds, and {@code kind} tells the shared callbacks which target it is.
 */
public final class CallbackAdapter implements u_2.b_2,
        d7.a_2, h5.a_2, EditionManager.Callback, h5.d_2,
        TagsView.OnTagRemovedListener, Preference.OnPreferenceClickListener,
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener,
        ChipView.ChipSelectionListener {

  /**
   * Every callback casts target to its own expected type without checking kind, so calling a
   * callback that does not match the constructor used throws ClassCastException.
   */
  public final Object target;
  public final int kind;

  public CallbackAdapter(GoogleSignInFragment googleSignInFragment) {
    this.kind = 7;
    target = googleSignInFragment;
  }

  public CallbackAdapter(ExportDataActivity exportDataActivity) {
    this.kind = 6;
    target = exportDataActivity;
  }

  public CallbackAdapter(AddWidgetActivity target) {
    this.kind = 4;
    this.target = target;
  }

  /**
   * The string is run as SQL by the default branch of a(Object).
   */
  public CallbackAdapter(String object) {
    this.kind = 1;
    this.target = object;
  }

  public CallbackAdapter(TagsView target) {
    this.kind = 10;
    this.target = target;
  }

  public CallbackAdapter(PreferencesFragment target) {
    this.kind = 8;
    this.target = target;
  }

  public CallbackAdapter(GoogleSignInActivity target) {
    this.kind = 5;
    this.target = target;
  }

  public CallbackAdapter(r_2 obj) {
    this.kind = 9;
    this.target = obj;
  }

  public CallbackAdapter(b7.a_2 target) {
    this.kind = 2;
    this.target = target;
  }

  public CallbackAdapter(CountDownLatch target) {
    this.kind = 3;
    this.target = target;
  }

  public CallbackAdapter(d_2 target) {
    this.kind = 0;
    this.target = target;
  }

  @Override
  public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
    r_2 fn = (r_2) this.target;
    fn.h(view, hourOfDay, minute, second);
  }

  @Override
  public void c(String requestKey, Bundle result) {
    ((b7.a_2) target).b.c(requestKey, result);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
    int entriesArray = R.array.session_end_entries;
    int entryValuesArray = R.array.session_end_values;
    Preference prefs = preferencesFragment.sessionEndSoundPreference;
    zf.c(prefs);
    final String dialogTitle = prefs.getTitle().toString();
    String currentValue = PreferencesUtils.getString(preferencesFragment.requireContext(), R.string.preferences_key_sound_at_the_end_of_the_session);
    zf.c(currentValue);
    String customSoundPreferenceKey = PreferencesUtils.getString(preferencesFragment.requireContext(), R.string.preferences_key_sound_at_the_end_of_the_session_custom_sound_path);
    SoundChoiceDialogFragment soundChoiceDialog = SoundChoiceDialogFragment.newInstance(dialogTitle, currentValue, customSoundPreferenceKey, entriesArray, entryValuesArray);
    // The string resource id is passed as the request code, so results must be matched against
    // that same id.
    soundChoiceDialog.setTargetFragment(preferencesFragment, R.string.preferences_key_sound_at_the_end_of_the_session);
    soundChoiceDialog.show(preferencesFragment.requireFragmentManager(), SoundChoiceDialogFragment.TAG);
    // Returning false reports the click as not handled by this listener.
    return false;
  }

  @Override
  public Object g(i_2 snapshotTask) {
    CountDownLatch countDownLatch = (CountDownLatch) this.target;
    // Each call releases one count of the latch; the returned value is always null.
    countDownLatch.countDown();
    return null;
  }

  @Override
  public void f(i_2 task) {
    switch (kind) {
      case 5: {
        GoogleSignInActivity activity = (GoogleSignInActivity) target;
        String s = GoogleSignInActivity.CURRENT_FRAGMENT_TAG;
        df.a_2.a("signInWithCredential:onComplete:%b", task.o());

        // If sign in fails, display a message to the user.
        if (!task.o()) {
          df.a_2.d(task.j(), "signInWithCredential not successful");
          if (!CommonUtils.isToastSuppressed() && CommonUtils.isActivityAlive(activity)) {
            Toast.makeText(activity, activity.getString(R.string.authentication_failed),
                Toast.LENGTH_SHORT).show();
          }
        }
        break;
      }
      // Every kind other than 5 ends up here and is cast to GoogleSignInFragment.
      default: {
        GoogleSignInFragment googleSignInFragment = (GoogleSignInFragment) this.target;
        final int TOKEN_EXPIRED = 0;
        final int TOKEN_VALID = 1;
        df.a_2.e("Authorization completed");
        final q_2 currentUser = googleSignInFragment.firebaseAuth.f;
        int state;
        // A null current user is treated as an expired token and leads to onUserSignedOut.
        if (currentUser == null) {
          state = TOKEN_EXPIRED;
          df.a_2.h("Token expired.");
        } else {
          df.a_2.e("Current user detected");
          state = TOKEN_VALID;
        }

        switch (state) {
          case TOKEN_EXPIRED:
            googleSignInFragment.onUserSignedOut();
            break;
          case TOKEN_VALID:
            String uid = UserUtils.getUid(currentUser);
            Checks.checkNotNull("uid", uid);
            googleSignInFragment.onUserSignedIn(uid);
            break;
        }

      }
    }
  }


  @Override
  public void finishWithResult() {
    AddWidgetActivity activity = (AddWidgetActivity) target;


    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
    activity.setResult(Activity.RESULT_OK, resultValue);
    // The result is set before finish() so it is delivered. finish() does not end this method, so
    // the widget update below still runs with the activity as its context.
    activity.finish();

    CommonUtils.updateWidget(activity, activity.widgetId, activity.getProviderClass());

  }

  @Override
  public Object a(Object arg) {
    try {
      switch (kind) {
        case 0: {
          d_2 httpTransportBackend = (d_2) target;
          d_2.a_2 request = (d_2.a_2) arg;

          e1.c_2.b("CctTransportBackend", "Making request to: %s", request.a);
          HttpURLConnection c = (HttpURLConnection) request.a.openConnection();
          // 30000 ms is 30 s to connect; the read timeout comes from the backend field g.
          c.setConnectTimeout(30000);
          c.setReadTimeout(httpTransportBackend.g);
          c.setDoOutput(true);
          // Redirects are not followed. 301, 302 and 307 are returned to the caller with their
          // Location URL.
          c.setInstanceFollowRedirects(false);
          c.setRequestMethod("POST");
          c.setRequestProperty(
              "User-Agent", String.format("datatransport/%s android/", "3.0.0"));
          c.setRequestProperty("Content-Encoding", "gzip");
          c.setRequestProperty("Content-Type", "application/json");
          c.setRequestProperty("Accept-Encoding", "gzip");
          if (request.c != null) {
            c.setRequestProperty("X-Goog-Api-Key", request.c);
          }
          try (OutputStream os = c.getOutputStream();
              GZIPOutputStream gzipOutputStream = new GZIPOutputStream(os)) {
            ((k8.d_2) httpTransportBackend.a)
                .a(request.b, new BufferedWriter(new OutputStreamWriter(gzipOutputStream)));
          } catch (ConnectException | UnknownHostException e) {
            e1.c_2.d("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new d_2.b_2(500, null, 0);
          } catch (i8.c_2 | IOException e) {
            e1.c_2.d("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new d_2.b_2(400, null, 0);
          }

          // Failures from here on fall outside those catches and leave through the outer catch
          // unchanged.
          int responseCode = c.getResponseCode();
          e1.c_2.f("CctTransportBackend", "Status Code: " + responseCode);
          e1.c_2.f("CctTransportBackend", "Content-Type: " + c.getHeaderField("Content-Type"));
          e1.c_2.f(
              "CctTransportBackend", "Content-Encoding: " + c.getHeaderField("Content-Encoding"));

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
          return null;
        }
      }
    } catch (Throwable thrown) {
      // Checked exceptions are rethrown as they are, not wrapped.
      throw sneakyThrow(thrown);
    }

  }

  @Override
  public void onTagRemoved(Tag tag) {
    ExportDataActivity exportDataActivity = (ExportDataActivity) this.target;
    exportDataActivity.tagsFilter.remove(tag);
    exportDataActivity.reloadData();
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so no throws clause is needed. The
    // method never returns; the return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
