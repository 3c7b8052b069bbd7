package net.garvotec.android.apps.focustimer.fragment;

import com.google.firebase.database.DataSnapshot;

public class GoalsLoadCallback extends BaseFragment.ErrorCallback {
  public final GoalsFragment fragment;
  public final boolean forceRefresh;

  public GoalsLoadCallback(GoalsFragment fragment, boolean forceRefresh) {
    // Binds the inner ErrorCallback to this fragment, so errors are toasted in its activity.
    fragment.super();
    this.fragment = fragment;
    this.forceRefresh = forceRefresh;
  }

  @Override
  public void onDataChange(final DataSnapshot dataSnapshot) {
    fragment.updateChartForUser(dataSnapshot, forceRefresh);
  }
}
