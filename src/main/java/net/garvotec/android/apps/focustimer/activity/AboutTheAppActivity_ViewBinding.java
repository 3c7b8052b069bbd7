package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import m2.c_2;

import net.garvotec.android.apps.focustimer.R;

public class AboutTheAppActivity_ViewBinding implements Unbinder {
  public AboutTheAppActivity_ViewBinding(AboutTheAppActivity target, View source) {
    target.mOpenSourceLibs = c_2.a(source.findViewById(R.id.open_source_libs_list), R.id.open_source_libs_list, "field 'mOpenSourceLibs'", ViewGroup.class);
    target.mAppVersion = c_2.a(source.findViewById(R.id.app_version), R.id.app_version, "field 'mAppVersion'", TextView.class);
  }
}
