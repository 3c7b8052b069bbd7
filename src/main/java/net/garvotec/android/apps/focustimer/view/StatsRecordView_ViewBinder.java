/*
 * Provides StatsRecordView's Butter Knife ViewBinder: bind wraps target, finder and source in a
 * new StatsRecordViewUnbinder.
 */
package net.garvotec.android.apps.focustimer.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StatsRecordView_ViewBinder implements ViewBinder<StatsRecordView> {
  @Override public Unbinder bind(Finder finder, StatsRecordView target, Object source) {
    // The target comes first in the constructor.
    return new StatsRecordViewUnbinder<>(target, finder, source);
  }
}
