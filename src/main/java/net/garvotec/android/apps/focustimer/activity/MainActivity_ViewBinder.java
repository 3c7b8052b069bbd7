/*
 * Gives Butter Knife an Unbinder for MainActivity by passing the bind arguments to a new
 * MainActivityUnbinder.
 */
package net.garvotec.android.apps.focustimer.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainActivity_ViewBinder implements ViewBinder<MainActivity> {
  @Override public Unbinder bind(Finder finder, MainActivity target, Object source) {
    // The Unbinder returned here is what the caller keeps.
    return new MainActivityUnbinder<>(target, finder, source);
  }
}
