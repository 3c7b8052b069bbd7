/*
 * Provides LogFragment's Butter Knife ViewBinder, whose bind returns a fresh LogFragmentUnbinder
 * built from the given target, finder and source.
 */
package net.garvotec.android.apps.focustimer.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LogFragment_ViewBinder implements ViewBinder<LogFragment> {
  @Override public Unbinder bind(Finder finder, LogFragment target, Object source) {
    return new LogFragmentUnbinder<>(target, finder, source);
  }
}
