/*
 * Redraws the goals chart from delivered data only while GoalsFragment is resumed, reading the
 * hours setting from the fragment at each delivery.
 */
package net.garvotec.android.apps.focustimer.fragment;

import com.google.firebase.database.DataSnapshot;

public class ResumedGoalsCallback extends BaseFragment.ErrorCallback {
  public final GoalsFragment fragment;

  public ResumedGoalsCallback(GoalsFragment fragment) {
    fragment.super();
    this.fragment = fragment;
  }

  @Override
  public void onDataChange(DataSnapshot dataSnapshot) {
    // Data that arrives while the fragment is not resumed is dropped.
    if (fragment.isResumed()) {
      fragment.updateChartForUser(dataSnapshot, fragment.isShowingHours());
    }
  }
}
