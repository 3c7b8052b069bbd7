/*
 * Implements Butter Knife's ViewBinder for SideNavigationView, returning a
 * SideNavigationViewUnbinder built from the target, finder and source.
 */
package net.garvotec.android.apps.focustimer.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SideNavigationView_ViewBinder implements ViewBinder<SideNavigationView> {
  @Override public Unbinder bind(Finder finder, SideNavigationView target, Object source) {
    // Each call builds a new unbinder.
    return new SideNavigationViewUnbinder<>(target, finder, source);
  }
}
