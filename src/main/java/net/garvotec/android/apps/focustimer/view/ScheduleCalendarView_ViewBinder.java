/*
 * Implements Butter Knife's ViewBinder for the custom ScheduleCalendarView, returning an unbinder
 * built from target, finder and source.
 */
package net.garvotec.android.apps.focustimer.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleCalendarView_ViewBinder implements ViewBinder<ScheduleCalendarView> {
  @Override public Unbinder bind(Finder finder, ScheduleCalendarView target, Object source) {
    // Each call builds a new unbinder.
    return new ScheduleCalendarViewUnbinder<>(target, finder, source);
  }
}
