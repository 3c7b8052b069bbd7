/*
 * Forwards loaded goal data to GoalsFragment.updateChartForUser, with the hours choice fixed when
 * the listener is built; cancellations are reported by BaseFragment.ErrorCallback.
 */
package net.garvotec.android.apps.focustimer.fragment;

import com.google.firebase.database.DataSnapshot;

public class GoalsLoadCallback extends BaseFragment.ErrorCallback {
  public final GoalsFragment fragment;
  public final boolean showHours;

  public GoalsLoadCallback(GoalsFragment fragment, boolean showHours) {
    fragment.super();
    this.fragment = fragment;
    this.showHours = showHours;
  }

  @Override
  public void onDataChange(final DataSnapshot dataSnapshot) {
    fragment.updateChartForUser(dataSnapshot, showHours);
  }
}
