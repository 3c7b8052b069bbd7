/*
 * Gives Butter Knife a ViewBinder for TimerFragment: bind returns a new TimerFragmentUnbinder
 * built from its three arguments.
 */
package net.garvotec.android.apps.focustimer.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TimerFragment_ViewBinder implements ViewBinder<TimerFragment> {
  @Override public Unbinder bind(Finder finder, TimerFragment target, Object source) {
    // Target, finder and source go in that order.
    return new TimerFragmentUnbinder<>(target, finder, source);
  }
}
