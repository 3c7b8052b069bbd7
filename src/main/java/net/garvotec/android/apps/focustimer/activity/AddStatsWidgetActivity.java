/*
 * Setup screen for the stats widget. It names the widget provider class, creates a renderer for a
 * widget id, gives the preview layout and builds the preferences fragment for that id. Each hook
 * builds new objects on every call.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.focustimer.background.WidgetConfig;

import app.settings.WidgetStatsPreferences;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.service.StatsWidgetProvider;
import net.garvotec.android.apps.focustimer.service.StatsWidgetRenderer;

public class AddStatsWidgetActivity extends AddWidgetActivity {

    public static final int NO_REQUEST = 0;

    @Override
    public Class<? extends AppWidgetProvider> getProviderClass() {
        return StatsWidgetProvider.class;
    }

    @Override
    public WidgetConfig createWidget(Context context, int appWidgetId) {
        // A new renderer is made per call, tied to the given context and widget id.
        return new StatsWidgetRenderer(context, appWidgetId);
    }

    @Override
    public int getPreviewLayoutId() {
        return R.layout.widget_stats_layout;
    }

    @Override
    public Fragment createOptionsFragment(int appWidgetId) {
        // The widget id is passed through fragment arguments under the fragment's own key, so it
        // survives fragment recreation.
        Bundle args = new Bundle();
        args.putInt(WidgetStatsPreferences.WIDGET_ID_ARG, appWidgetId);
        final WidgetStatsPreferences fragment = new WidgetStatsPreferences();
        fragment.setArguments(args);
        return fragment;
    }

}
