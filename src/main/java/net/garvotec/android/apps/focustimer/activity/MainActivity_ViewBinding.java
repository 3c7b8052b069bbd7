/*
 * Fills MainActivity's toolbar and both navigation fields from a view tree, as ButterKnife.bind
 * does in onCreate. Each view is looked up by id and cast to the field's type, with its id and
 * field name passed along for error reporting. unbind does nothing, so the fields keep their
 * views.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.SideNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  @Override public void unbind() {}

  public MainActivity_ViewBinding(MainActivity target, View view) {
    target.mToolbar = Utils.castView(view.findViewById(R.id.toolbar), R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBottomNavigation = Utils.castView(view.findViewById(R.id.bottom_navigation_new), R.id.bottom_navigation_new, "field 'mBottomNavigation'", BottomNavigationView.class);
    target.mSideNavigation = Utils.castView(view.findViewById(R.id.side_navigation), R.id.side_navigation, "field 'mSideNavigation'", SideNavigationView.class);
  }
}
