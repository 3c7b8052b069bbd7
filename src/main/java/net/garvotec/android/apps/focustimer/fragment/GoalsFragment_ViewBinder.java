/*
 * Lets Butter Knife bind a GoalsFragment: bind wraps target, finder and source in a
 * GoalsFragmentUnbinder and returns it.
 */
package net.garvotec.android.apps.focustimer.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GoalsFragment_ViewBinder implements ViewBinder<GoalsFragment> {
  @Override public Unbinder bind(Finder finder, GoalsFragment target, Object source) {
    // Arguments go in as target, finder, source.
    return new GoalsFragmentUnbinder<>(target, finder, source);
  }
}
