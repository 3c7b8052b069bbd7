/*
 * After a session is clicked in the log, loads that session's tags and merges them with the user's
 * stored tag settings. It then opens WorkingBlockDetailDialogFragment for the session and its
 * tags, targeted back at the LogFragment reached through the click listener. A cancelled load does
 * nothing.
 */
package net.garvotec.android.apps.focustimer.fragment;

import java.util.Set;

import timber.log.Timber;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class WorkingBlockTagsCallback implements ValueEventListener {
  public final LogFragment.SessionClickListener owner;
  public final Session session;

  public WorkingBlockTagsCallback(LogFragment.SessionClickListener owner, Session session) {
    this.owner = owner;
    this.session = session;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    // FocusPeriodFinishService.readTags turns the snapshot's children into a set of tags.
    final Set<Tag> tags = FocusPeriodFinishService.readTags(dataSnapshot);
    // Label, colour and type of the loaded tags are taken from the user's stored tags.
    owner.logFragment.tagsSync.applyStoredTagSettings(tags, true);
    Timber.d("dataSnapshot to tags: %s -> %s", dataSnapshot, tags);
    final WorkingBlockDetailDialogFragment dialog = WorkingBlockDetailDialogFragment.newInstance(session, tags);
    // Links the dialog to LogFragment with request code 2, the value the target fragment receives
    // with the dialog's result.
    dialog.setTargetFragment(owner.logFragment, 2);
    // Uses the log fragment's manager and the dialog's TAG, so the dialog can be found again under
    // that tag.
    dialog.show(owner.logFragment.getFragmentManager(), WorkingBlockDetailDialogFragment.TAG);
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {

  }
}
