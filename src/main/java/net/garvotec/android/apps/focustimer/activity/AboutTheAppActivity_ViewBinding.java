/*
 * Binder that assigns the about screen's container and version text view by looking up their ids
 * in the source view and casting them. unbind leaves both fields set.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class AboutTheAppActivity_ViewBinding implements Unbinder {
  public AboutTheAppActivity_ViewBinding(AboutTheAppActivity target, View source) {
    target.mOpenSourceLibs = Utils.castView(source.findViewById(R.id.open_source_libs_list), R.id.open_source_libs_list, "field 'mOpenSourceLibs'", ViewGroup.class);
    target.mAppVersion = Utils.castView(source.findViewById(R.id.app_version), R.id.app_version, "field 'mAppVersion'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
