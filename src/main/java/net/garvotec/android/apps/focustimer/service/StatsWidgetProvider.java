/*
 * Redraws the stats home-screen widgets from SessionStats. If the stored stats are older than
 * SessionStats.maxAgeMillis and no refresh is running, it only starts StatsReCalculationService
 * and leaves the widgets as they are. Otherwise each widget is rebuilt with its click action, then
 * either a loading view while refreshing or three configured rows, and its tool buttons.
 */
package net.garvotec.android.apps.focustimer.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;

/**
 * App widget provider. A widget that is shown on Android home screen
 */
public class StatsWidgetProvider
        extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context,
                         final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final SessionStats sessionStats = SessionStats.getInstance(context);
        // lastUpdatedOn is 0 before any update, so the age then equals the current time and a
        // refresh is requested first.
        final long ageInMillis = System.currentTimeMillis() - sessionStats.lastUpdatedOn;
        // The !refreshing test stops a second recalculation from starting while one runs. Stale
        // data that is already refreshing falls to the else branch, which shows the loading
        // layout.
        if (ageInMillis > SessionStats.maxAgeMillis && !sessionStats.refreshing) {
            // request an update
            Timber.d("Calling refresh service...");
            final Intent service = StatsReCalculationService.newRecalculateIntent(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        } else {

            Timber.d("Data are %d minutes old. Updating widget...",
                    ageInMillis / DateUtils.MINUTE_IN_MILLIS);

            // Perform this loop procedure for each App Widget that belongs to this provider
            for (final int appWidgetId : appWidgetIds) {

                final StatsWidgetRenderer renderer = new StatsWidgetRenderer(
                        context, appWidgetId);

                // Get the layout for the App Widget and attach an on-click listener
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_stats_layout);

                // The stored option must be the name of a WidgetClickAction constant, or valueOf
                // throws.
                final StatsWidgetRenderer.WidgetClickAction clickAction =
                        StatsWidgetRenderer.WidgetClickAction.valueOf(renderer.getOption(
                                context.getString(R.string.preference_key_stats_widget_on_click_action)));
                renderer.setClickAction(context, views, clickAction, R.id.widget_container, appWidgetId);

                final SessionStats stats = SessionStats.getInstance(context);

                // The container is cleared first so rows from an earlier update are not added
                // twice.
                views.removeAllViews(R.id.widget_container);
                // While refreshing, a loading view replaces the rows and both tool buttons are
                // hidden; the buttons are bound below only when not refreshing.
                if (stats.refreshing) {
                    views.addView(R.id.widget_container,
                            new RemoteViews(context.getPackageName(), R.layout.widget_stats_layout_loading));
                    views.setViewVisibility(R.id.widget_container_action_1, View.GONE);
                    views.setViewVisibility(R.id.widget_container_action_2, View.GONE);
                } else {
                    renderer.renderRow(context, stats, views, R.string.preference_key_stats_widget_row_1);
                    renderer.renderRow(context, stats, views, R.string.preference_key_stats_widget_row_2);
                    renderer.renderRow(context, stats, views, R.string.preference_key_stats_widget_row_3);
                }

                if (!stats.refreshing) {
                    renderer.bindToolButton(context, views, appWidgetId, R.id.widget_container_action_1, clickAction.firstToolIconResId);
                    renderer.bindToolButton(context, views, appWidgetId, R.id.widget_container_action_2, clickAction.secondToolIconResId);
                }

                // Each widget id gets its own RemoteViews and update, so options read per id can
                // differ between widgets.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

}
