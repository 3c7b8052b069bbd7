/*
 * Routes several listener callbacks to whichever activity, fragment or function the adapter was
 * built around. Each constructor stores its argument in target and sets kind. Each callback casts
 * target to the one type it expects, so calling a callback on an adapter built for another type
 * throws ClassCastException. Only onComplete reads kind: kind 5 handles a Google sign-in task, and
 * every other kind is treated as a passive authentication check. The other callbacks forward a
 * picked time, open an end-of-session sound chooser, finish widget setup, or refilter exported
 * data.
 */
package app.callbacks2;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

import app.callbacks.GoogleSignInActivity;
import app.focustimer.core.PreferencesHelper;

import util2.Checks;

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

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.AddWidgetActivity;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.activity.PassiveAuthenticatingActivity;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.ChipView;
import net.garvotec.android.apps.focustimer.view.TagsView;

import app.util2.CommonUtils;
import app.focustimer.core.EditionManager;

import timber.log.Timber;

/**
 * One callback object for several listener interfaces. The constructor used decides what
 * {@code target} holds, and {@code kind} tells the shared callbacks which target it is.
 */
public final class CallbackAdapter implements EditionManager.Callback, OnCompleteListener,
        TagsView.OnTagRemovedListener, Preference.OnPreferenceClickListener,
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener,
        ChipView.OnChipDeletedListener {

  /**
   * Holds the constructor argument; it is never reassigned, and each callback casts it to the type
   * that callback needs.
   */
  public final Object target;
  /**
   * Set by the constructors to 4 for the widget activity, 5 for sign-in, 6 for export, 7 for
   * passive auth, 8 for preferences, 9 for the time function and 10 for the tags view.
   */
  public final int kind;

  public CallbackAdapter(PassiveAuthenticatingActivity activity) {
    this.kind = 7;
    target = activity;
  }

  public CallbackAdapter(ExportDataActivity exportDataActivity) {
    this.kind = 6;
    target = exportDataActivity;
  }

  public CallbackAdapter(AddWidgetActivity target) {
    this.kind = 4;
    this.target = target;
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

  public CallbackAdapter(Function4 onTimeSet) {
    this.kind = 9;
    this.target = onTimeSet;
  }


  @Override
  public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
    // Only valid for the kind 9 constructor; the three ints are boxed when passed to invoke.
    Function4 fn = (Function4) this.target;
    fn.invoke(view, hourOfDay, minute, second);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
    int entriesArray = R.array.session_end_entries;
    int entryValuesArray = R.array.session_end_values;
    Preference soundPref = preferencesFragment.getSessionEndSoundPref();
    // Throws NullPointerException when the fragment has no end-of-session sound preference, before
    // its title is read.
    Intrinsics.checkNotNull(soundPref);
    final String dialogTitle = soundPref.getTitle().toString();
    String currentValue = PreferencesHelper.getStringPreference(preferencesFragment.requireContext(), R.string.preferences_key_sound_at_the_end_of_the_session);
    // The current value must exist, but the custom sound path is passed on unchecked and may be
    // null.
    Intrinsics.checkNotNull(currentValue);
    String customSoundPath = PreferencesHelper.getStringPreference(preferencesFragment.requireContext(), R.string.preferences_key_sound_at_the_end_of_the_session_custom_sound_path);
    SoundChoiceDialogFragment soundChoiceDialog = SoundChoiceDialogFragment.newInstance(dialogTitle, currentValue, customSoundPath, entriesArray, entryValuesArray);
    // Uses the preference key's resource id as the request code, so the dialog's result reaches
    // this fragment under that code.
    soundChoiceDialog.setTargetFragment(preferencesFragment, R.string.preferences_key_sound_at_the_end_of_the_session);
    soundChoiceDialog.show(preferencesFragment.requireFragmentManager(), SoundChoiceDialogFragment.TAG);
    // Returning false reports the click as not handled by this listener.
    return false;
  }

  @Override
  public void onComplete(@NonNull Task task) {
    // Kind 5 is a sign-in result; any other kind, including kinds whose target is not a
    // PassiveAuthenticatingActivity, falls to default.
    switch (kind) {
      case 5: {
        GoogleSignInActivity activity = (GoogleSignInActivity) target;
        Timber.d("signInWithCredential:onComplete:%b", task.isSuccessful());

        // If sign in fails, display a message to the user.
        if (!task.isSuccessful()) {
          Timber.w(task.getException(), "signInWithCredential not successful");
          // The toast is skipped when toasts are suppressed or the activity is no longer alive.
          if (!CommonUtils.isToastSuppressed() && CommonUtils.isActivityAlive(activity)) {
            Toast.makeText(activity, activity.getString(R.string.authentication_failed),
                Toast.LENGTH_SHORT).show();
          }
        }
        break;
      }
      // Every kind other than 5 ends up here and is cast to PassiveAuthenticatingActivity.
      default: {
        PassiveAuthenticatingActivity activity = (PassiveAuthenticatingActivity) this.target;
        final int TOKEN_EXPIRED = 0;
        final int TOKEN_VALID = 1;
        Timber.i("Authorization completed");
        // The task's own result is not read here; the outcome depends only on whether firebaseAuth
        // has a current user.
        final FirebaseUser currentUser = activity.firebaseAuth.getCurrentUser();
        int state;
        if (currentUser == null) {
          state = TOKEN_EXPIRED;
          Timber.w("Token expired.");
        } else {
          Timber.i("Current user detected");
          state = TOKEN_VALID;
        }

        switch (state) {
          case TOKEN_EXPIRED:
            activity.onTokenExpired();
            break;
          case TOKEN_VALID:
            String uid = CommonUtils.findFirebaseUid(currentUser);
            // A signed-in user for whom no uid is found fails here instead of reaching
            // onUserAuthenticated.
            Checks.requireNonNull(uid, "uid");
            activity.onUserAuthenticated(uid);
            break;
        }

      }
    }
  }


  @Override
  public void onAllowed() {
    AddWidgetActivity activity = (AddWidgetActivity) target;


    // The result intent carries the widget id back with RESULT_OK, as AppWidgetManager expects
    // from a widget configuration activity.
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
    activity.setResult(Activity.RESULT_OK, resultValue);
    activity.finish();

    // The update is sent after finish(), still using the activity as the context.
    CommonUtils.sendWidgetUpdate(activity, activity.widgetId, activity.getProviderClass());

  }

  @Override
  public void onTagRemoved(Tag tag) {
    ExportDataActivity exportDataActivity = (ExportDataActivity) this.target;
    // The filter is shortened first so that reloadData works from the remaining tags.
    exportDataActivity.tagsFilter.remove(tag);
    exportDataActivity.reloadData();
  }
}
