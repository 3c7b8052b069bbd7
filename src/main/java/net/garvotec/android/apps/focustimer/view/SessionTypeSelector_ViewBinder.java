/*
 * Lets Butter Knife bind a SessionTypeSelector view: bind passes target, finder and source into a
 * new SessionTypeSelectorUnbinder.
 */
package net.garvotec.android.apps.focustimer.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SessionTypeSelector_ViewBinder implements ViewBinder<SessionTypeSelector> {
  @Override public Unbinder bind(Finder finder, SessionTypeSelector target, Object source) {
    // The finder moves from first to second position.
    return new SessionTypeSelectorUnbinder<>(target, finder, source);
  }
}
