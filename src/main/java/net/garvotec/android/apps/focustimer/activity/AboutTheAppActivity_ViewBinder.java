/*
 * Implements Butter Knife's ViewBinder for AboutTheAppActivity by returning an unbinder built from
 * the target, finder and source.
 */
package net.garvotec.android.apps.focustimer.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutTheAppActivity_ViewBinder implements ViewBinder<AboutTheAppActivity> {
  @Override public Unbinder bind(Finder finder, AboutTheAppActivity target, Object source) {
    // The constructor takes the target first, not the finder as bind does.
    return new AboutTheAppActivityUnbinder<>(target, finder, source);
  }
}
