/*
 * Routes four kinds of callback to the object given at construction: a preference click, an
 * add-tag tap, a completed task and a palette colour choice. The single target field is held as
 * Object, and each callback casts it to the type it expects. An instance therefore only works for
 * the callback that matches the constructor used. Any other callback fails with a
 * ClassCastException.
 */
package app.upload;

import android.view.View;

import androidx.preference.Preference;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.thebluealliance.spectrum.SpectrumPalette;

import app.focustimer.core.PreferencesHelper;

import kotlin.jvm.internal.Intrinsics;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.InvalidRecordsFixingActivity;
import net.garvotec.android.apps.focustimer.activity.TagsEditActivity;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagEditDialogFragment;
import net.garvotec.android.apps.focustimer.view.TagsView;

public final class CallbackAdapter implements OnCompleteListener<Void>, TagsView.AddTagListener,
        Preference.OnPreferenceClickListener, SpectrumPalette.OnColorSelectedListener {
   /**
    * Set once by whichever constructor ran, and its runtime type decides which callback may safely
    * be invoked.
    */
   public final Object target;

   public CallbackAdapter(InvalidRecordsFixingActivity target) {
      this.target = target;
   }

   public CallbackAdapter(TagsEditActivity target) {
      this.target = target;
   }

   public CallbackAdapter(PreferencesFragment target) {
      this.target = target;
   }

   public CallbackAdapter(TagEditDialogFragment target) {
      this.target = target;
   }

   /**
    * Opens a sound choice dialog for the session-start sound. The dialog is seeded with the
    * preference's title, the stored sound value and the stored custom sound path. Returning false
    * reports the click as not handled.
    */
   @Override
   public boolean onPreferenceClick(Preference preference) {
      PreferencesFragment fragment = (PreferencesFragment)this.target;
      Preference soundPreference = fragment.getSessionStartSoundPref();
      // Throws a NullPointerException if the fragment has no session-start sound preference yet;
      // the same applies to the stored sound value below.
      Intrinsics.checkNotNull(soundPreference);
      String title = soundPreference.getTitle().toString();
      String soundValue = PreferencesHelper.getStringPreference(fragment.requireContext(), R.string.preferences_key_sound_at_the_beginning_of_the_session);
      Intrinsics.checkNotNull(soundValue);
      // The entry and value arrays are the session-end lists, which this start-of-session choice
      // reuses.
      SoundChoiceDialogFragment dialog = SoundChoiceDialogFragment.newInstance(title, soundValue, PreferencesHelper.getStringPreference(fragment.requireContext(), R.string.preferences_key_sound_at_the_beginning_of_the_session_custom_sound_path), R.array.session_end_entries, R.array.session_end_values);
      // The request code is the preference key's resource id, so the fragment can tell which sound
      // setting the dialog's result belongs to.
      dialog.setTargetFragment(fragment, R.string.preferences_key_sound_at_the_beginning_of_the_session);
      dialog.show(fragment.requireFragmentManager(), SoundChoiceDialogFragment.TAG);
      return false;
   }

   /**
    * Forwards the add-tag tap to the activity's edit dialog with no item given.
    */
   @Override
   public void onAddTag() {
      TagsEditActivity activity = (TagsEditActivity)this.target;
      activity.showProjectEditDialog(null);
   }

   @Override
   public void onComplete(Task<Void> task) {
      InvalidRecordsFixingActivity activity = (InvalidRecordsFixingActivity)this.target;
      // The list replaces the progress bar once the task completes, whether it succeeded or
      // not.
      activity.mProgressBar.setVisibility(View.GONE);
      activity.mListView.setVisibility(View.VISIBLE);
   }

   // Keeps the colour chosen in the palette (also the one preselected when the dialog opens).
   @Override
   public void onColorSelected(int color) {
      ((TagEditDialogFragment)this.target).selectedColor = color;
   }
}
