/*
 * Reads the user's current session from Firebase into TimerFragment. A missing or invalid session
 * clears currentSession and sets the state to ready to start. Otherwise the session is stored, its
 * state is mapped to a timer state, and a second load of the session's tags starts through
 * SessionTagsLoadCallback, which then refreshes the UI.
 */
package net.garvotec.android.apps.focustimer.fragment;

import net.garvotec.android.apps.focustimer.model.Session;

import timber.log.Timber;
import util2.Checks;
import com.google.firebase.database.DataSnapshot;

public class CurrentSessionLoadCallback extends TimerFragment.CancelAwareListener {
  public final TimerFragment fragment;

  public CurrentSessionLoadCallback(TimerFragment fragment) {
    // Qualified superclass constructor call, needed because CancelAwareListener is an inner class
    // of TimerFragment.
    fragment.super();
    this.fragment = fragment;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    final TimerFragment.TimerState state;

    final Session session = dataSnapshot.getValue(Session.class);
    // A null value means the node holds no data, since getValue returns null then.
    if (session == null || Checks.isInvalidSession(session)) {
      Timber.w("Loaded invalid session: %s", session);
      fragment.currentSession = null;
      state = TimerFragment.TimerState.READY_TO_START;
    } else {
      Timber.d("Retrieved current session: %s", session);
      fragment.currentSession = session;
      // maps the stored session state (by ordinal) to the timer state
      switch (session.getState().ordinal()) {
        case 0:
          state = TimerFragment.TimerState.STARTED;
          break;
        case 1:
          state = TimerFragment.TimerState.FINISHED;
          break;
        case 2:
          state = TimerFragment.TimerState.ABORTED;
          break;
        case 3:
          state = TimerFragment.TimerState.READY_TO_START;
          break;
        default:
          throw new AssertionError("Unexpected state");
      }
      // currentSession has already been assigned above, so the tag callback finds it set when it
      // runs.
      fragment.tagsRef.addListenerForSingleValueEvent(new SessionTagsLoadCallback(fragment));
    }
    // The tag callback runs asynchronously and reads fragment.state, so it sees the value stored
    // here.
    fragment.state = state;
  }
}
