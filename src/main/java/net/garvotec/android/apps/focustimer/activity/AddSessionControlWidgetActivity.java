/*
 * Setup screen for the session control widget. It supplies the preview layout and builds the
 * options fragment for a given widget id.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.focustimer.background.WidgetConfig;

import app.settings.SessionControlWidgetPreferences;

import net.garvotec.android.apps.focustimer.R;

public class AddSessionControlWidgetActivity extends AddWidgetActivity {
  @Override
  public Class<? extends AppWidgetProvider> getProviderClass() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public WidgetConfig createWidget(Context context, int appWidgetId) {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public int getPreviewLayoutId() {
    return R.layout.app_session_control_widget_layout;
  }

  @Override
  public Fragment createOptionsFragment(int appWidgetId) {
    // The widget id reaches the fragment through its arguments under the fragment's own key.
    // Arguments are kept when the system recreates a fragment, so the id survives recreation.
    Bundle args = new Bundle();
    args.putInt(SessionControlWidgetPreferences.WIDGET_ID_ARG, appWidgetId);
    final SessionControlWidgetPreferences fragment = new SessionControlWidgetPreferences();
    fragment.setArguments(args);
    return fragment;
  }
}
