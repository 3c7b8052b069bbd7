/*
 * Fills TimerFragment.sessionTags from the current session's tag snapshot, refreshes the UI, and
 * for a started countdown session past its deadline asks the user to mark it finished or abort it.
 * Each child key is a tag UUID looked up in fragment.tagsByUuid. Unknown keys become new tags
 * labelled with the child's string value.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.app.AlertDialog;
import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

import timber.log.Timber;
import app.callbacks.DialogActionListener;
import app.settings.ConfirmAbortClickListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.Tag;

public class SessionTagsLoadCallback extends TimerFragment.CancelAwareListener {
  public final TimerFragment fragment;

  public SessionTagsLoadCallback(TimerFragment fragment) {
    fragment.super();
    this.fragment = fragment;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    // Cleared first so that a reload replaces the list instead of appending to it.
    fragment.sessionTags.clear();
    for (DataSnapshot child : dataSnapshot.getChildren()) {
      final DatabaseReference tagRef = child.getRef();
      final String tagUuid = tagRef.getKey();
      Tag tag = fragment.tagsByUuid.get(tagUuid);
      if (tag == null) {
        // tag is not known, create it from the snapshot data
        tag = new Tag();
        tag.setUuid(tagUuid);
        tag.setLabel(child.getValue(String.class));
        // Tags missing from tagsByUuid all get this fixed colour and type.
        tag.setColor(-6250336);
        tag.setType("T");
      }
      fragment.sessionTags.add(tag);
    }
    Timber.d("Tags for current session loaded: %s", fragment.sessionTags);
    // dont forget to update UI once tags are loaded
    fragment.updateUi(fragment.state);
    // Only a started session whose type counts down is checked against its deadline.
    if (fragment.currentSession.getState() == SessionState.STARTED) {
      if (fragment.currentSession.getSessionTypeEx().isCountdown) {
        // isResumed keeps the dialog from opening while the fragment is not in the foreground; a
        // deadline one minute before now on a resumed fragment shows it.
        if (fragment.currentSession.getDeadline() < System.currentTimeMillis() && fragment.isResumed()) {
          // Captured for the two button listeners, which also receive this callback.
          final Context context = fragment.getContext();
          // Both start and deadline use the device's default date-time format.
          String message = fragment.getString(R.string.fragment_timer_abandomed_session_found_message, DateFormat.getDateTimeInstance().format(new Date(fragment.currentSession.getStartedAt())),
              DateFormat.getDateTimeInstance().format(new Date(fragment.currentSession.getDeadline()))
          );
          // the session is past its deadline
          // let the user resolve the session
          new AlertDialog.Builder(fragment.getContext())
              .setTitle(R.string.fragment_timer_abandomed_session_found_title)
              .setMessage(message)
              .setPositiveButton(R.string.fragment_timer_abandomed_session_btn_mark_as_finished, new DialogActionListener(this, context))
              .setNegativeButton(R.string.fragment_timer_abandomed_session_btn_abort, new ConfirmAbortClickListener(this, context))
              .setNeutralButton(android.R.string.cancel, null)
              .show();
        }
      }
    }
  }
}
