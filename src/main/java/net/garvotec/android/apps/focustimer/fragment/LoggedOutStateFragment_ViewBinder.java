/*
 * Implements Butter Knife's ViewBinder for LoggedOutStateFragment by returning an unbinder
 * constructed from the target, finder and source objects.
 */
package net.garvotec.android.apps.focustimer.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoggedOutStateFragment_ViewBinder implements ViewBinder<LoggedOutStateFragment> {
  @Override public Unbinder bind(Finder finder, LoggedOutStateFragment target, Object source) {
    // The finder is passed second here, after the target.
    return new LoggedOutStateFragmentUnbinder<>(target, finder, source);
  }
}
