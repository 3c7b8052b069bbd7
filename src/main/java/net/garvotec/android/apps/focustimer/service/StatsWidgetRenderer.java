/*
 * Builds the rows and tool buttons of the stats widget from per-widget options that getOption
 * reads by key. For each row key, the stored value is parsed as a StatsPeriod and SessionStats
 * supplies the matching record. bindRow then writes it through a RowRenderer: WidgetRowView for an
 * inflated View hierarchy, RemoteRowView for RemoteViews. Tool buttons map a drawable id to a
 * WidgetClickAction, and setClickAction wraps that action's intent in a PendingIntent whose
 * request code is unique per widget and action.
 */
package net.garvotec.android.apps.focustimer.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.AddStatsWidgetActivity;
import net.garvotec.android.apps.focustimer.activity.MainActivity;

import timber.log.Timber;

import app.focustimer.background.WidgetConfig;

import app.focustimer.core.PendingIntents;

import net.garvotec.android.apps.focustimer.utils.DataFormatter;

public class StatsWidgetRenderer extends WidgetConfig {
    /**
     * Pairs a preference-key string resource with a value name. The row entries hold StatsPeriod
     * names and the first holds a WidgetClickAction name. The raw Pair type means the constructor
     * has to cast both halves.
     */
    public static final Pair[] PREFERENCE_ROW_VALUES = new Pair[]{
            new Pair<>(R.string.preference_key_stats_widget_on_click_action, "CONFIG_WIDGET"),
            new Pair<>(R.string.preference_key_stats_widget_row_1, "TODAYS_STATS"),
            new Pair<>(R.string.preference_key_stats_widget_row_2, "THIS_WEEK_STATS"),
            new Pair<>(R.string.preference_key_stats_widget_row_3, "THIS_MONTH_STATS"),
    };

    /**
     * Static and shared by every instance; keys are the resolved preference-key strings and values
     * are the names from PREFERENCE_ROW_VALUES.
     */
    public static final Map<String, String> PREFERENCE_VALUES_BY_KEY = new HashMap<>();

    public StatsWidgetRenderer(Context context, int widgetId) {
        super(context, widgetId);
        // Each construction puts the same four pairs again, so repeated construction overwrites
        // entries for a key instead of adding new ones.
        for (Pair value : PREFERENCE_ROW_VALUES) {
            PREFERENCE_VALUES_BY_KEY.put(context.getString((Integer) value.first), (String) value.second);
        }
    }

    public final void addStatsRow(final Context context,
                                  final SessionStats stats,
                                  final ViewGroup parent,
                                  final int settingResId) {
        // Enum.valueOf throws IllegalArgumentException when the stored option is not exactly a
        // StatsPeriod name, so stored options must use the enum names as spelled.
        StatsPeriod statsPeriod = StatsPeriod.valueOf(getOption(context.getString(settingResId)));
        // NOTHING leaves the row out entirely rather than adding an empty one, so the remaining
        // rows close up.
        if (statsPeriod != StatsPeriod.NOTHING) {
            // attachToRoot is false so the row can be fully bound before it is added at the end of
            // this method.
            View rootLayoutView = LayoutInflater.from(context).inflate(R.layout.widget_stats_layout_single_row, parent, false);
            SessionStats.Record record = stats.loadRecord(statsPeriod.periodId);
            // The inflated view's context is passed so that WidgetRowView resolves color
            // attributes against that view's theme.
            statsPeriod.bindRow(rootLayoutView.getContext(), record, new WidgetRowView(statsPeriod, rootLayoutView));
            parent.addView(rootLayoutView);
        }
    }

    public final void renderRow(final Context context,
                                        final SessionStats stats,
                                        final RemoteViews remoteViews,
                                        final int settingResId) {
        StatsPeriod statsPeriod = StatsPeriod.valueOf(getOption(context.getString(settingResId)));
        if (statsPeriod != StatsPeriod.NOTHING) {
            // Each row gets its own RemoteViews, nested into widget_container; rows are appended,
            // so they appear in the order this method is called.
            RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_stats_layout_single_row);
            SessionStats.Record record = stats.loadRecord(statsPeriod.periodId);
            statsPeriod.bindRow(context, record, new RemoteRowView(statsPeriod, rowRemoteViews));
            remoteViews.addView(R.id.widget_container, rowRemoteViews);
        }
    }

    public final void bindToolButton(final Context context,
                                     final RemoteViews remoteViews,
                                     final int appWidgetId,
                                     final int viewResId,
                                     final int drawableResId) {
        // A drawable id of 0 means no button: the view is hidden with GONE and gets no click
        // action.
        if (drawableResId != 0) {
            Timber.d("assigning 0x%8X to 0x%8X", viewResId, drawableResId);
            remoteViews.setViewVisibility(viewResId, View.VISIBLE);
            remoteViews.setImageViewResource(viewResId, drawableResId);
            WidgetClickAction clickAction;
            // drawable resource ids
            switch (drawableResId) {
                // Only these two drawable ids are accepted; each picks the click action for the
                // button, and any other non-zero id throws below.
                case 2131230922:
                    clickAction = WidgetClickAction.CONFIG_WIDGET;
                    break;
                case 2131230923:
                    clickAction = WidgetClickAction.RECALCULATE_STATS;
                    break;
                default:
                    throw new UnsupportedOperationException(
                            "Unexpected id: " + drawableResId);
            }
            // The click handler goes on the same view whose image was just set.
            setClickAction(context, remoteViews, clickAction, viewResId, appWidgetId);
        } else {
            Timber.d("hiding 0x%8X because drawableResId == 0", viewResId);
            remoteViews.setViewVisibility(viewResId, View.GONE);
        }
    }

    public final void bindToolIcon(final ViewGroup parent, final int viewResId, final int iconResId) {
        ImageView imageView = parent.findViewById(viewResId);
        if (iconResId != 0) {
            Timber.d("assigning 0x%8X to 0x%8X", iconResId, viewResId);
            imageView.setImageResource(iconResId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            Timber.d("Hiding 0x%8X because tool action icon is 0", viewResId);
            imageView.setVisibility(View.GONE);
        }
    }

    public void setClickAction(final Context context, final RemoteViews remoteViews, final WidgetClickAction clickAction, final int id, final int appWidgetId) {
        Intent intent = clickAction.createIntent(context, appWidgetId);
        PendingIntent pendingIntent;
        boolean launchesActivity = clickAction.launchesActivity;
        // Distinct request codes keep actions that target the same component apart. For example,
        // START_APP_TIMER and START_APP_LOG both open MainActivity. FLAG_UPDATE_CURRENT overwrites
        // the extras of a matching existing PendingIntent, so each widget gets its own codes too:
        // CONFIG_WIDGET carries the widget's id. Reordering the enum changes these codes.
        int requestCode = appWidgetId * WidgetClickAction.values().length + clickAction.ordinal();
        // With five actions, widget 7 uses codes 35 to 39 (RECALCULATE_STATS, ordinal 4, gets
        // 7*5+4 = 39) and widget 8 starts at 40, so the code ranges of two widgets do not overlap.
        // Activity actions get an immutable activity PendingIntent; the other actions go through
        // the shared service helper.
        if (launchesActivity) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntents.createServicePendingIntent(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(id, pendingIntent);
    }

    /**
     * The constant names are the values stored in the row options; periodId selects the record in
     * SessionStats.loadRecord, and NOTHING hides the row.
     */
    public enum StatsPeriod {
        TODAYS_STATS(1),
        THIS_WEEK_STATS(2),
        THIS_MONTH_STATS(3),
        NOTHING(0);

        public final int periodId;

        StatsPeriod(int periodId) {
            this.periodId = periodId;
        }

        /**
         * Writes every field of a row through the renderer, so the same code fills both an
         * inflated View and a RemoteViews.
         */
        public void bindRow(Context context, SessionStats.Record record, RowRenderer rowRenderer) {
            // A block count of -1 marks a record with no data. The numeric fields then show "--",
            // but the comparison label is still set and the change color is still picked from
            // record.change.
            boolean noData = record.block == -1;
            rowRenderer.setText(R.id.row_blocks, noData ? "--" : Integer.toString(record.block));
            // Minutes are turned into milliseconds before formatting; for example, 90 minutes
            // become 90 * 60000 = 5,400,000 ms.
            rowRenderer.setText(R.id.row_total_time_hours, noData ? "--" : Integer.toString(DataFormatter.getWholeHours((record.minutes * DateUtils.MINUTE_IN_MILLIS))));
            rowRenderer.setText(R.id.row_total_time_minutes, noData ? "--" : Integer.toString(DataFormatter.roundToMinutesLogged((record.minutes * DateUtils.MINUTE_IN_MILLIS))));
            rowRenderer.setText(R.id.row_change_vs, context.getString(record.vsStringRes));
            // One decimal with a percent sign in the default locale; for example, 12.34 becomes
            // "12.3%" (a comma may replace the dot in some locales).
            rowRenderer.setText(R.id.row_change, noData ? "--" : String.format("%.1f%%", record.change));
            int colorResId;
            // The sign of the change picks a theme attribute (positive green, negative red, zero
            // gray), not a color; resolveColor turns it into a color.
            if (record.change > 0) {
                colorResId = R.attr.widgetColorGreen;
            } else if (record.change < 0) {
                colorResId = R.attr.widgetColorRed;
            } else {
                colorResId = R.attr.widgetColorGray;
            }
            rowRenderer.setTextColor(R.id.row_change, rowRenderer.resolveColor(context, colorResId));
        }

        /**
         * Hides whether the row is a live View or a RemoteViews; each implementation also decides
         * which theme resolves color attributes.
         */
        public interface RowRenderer {
            void setTextColor(int id, int color);

            void setText(int id, String text);

            int resolveColor(Context context, int resId);
        }
    }

    /**
     * Each constant builds its own Intent. The two-argument constructor marks an action as
     * launching an activity, and only RECALCULATE_STATS passes false, which routes it to a service
     * PendingIntent in setClickAction.
     */
    public enum WidgetClickAction {
        CONFIG_WIDGET(2131230923, 0) {
            @Override
            public Intent createIntent(Context context, int appWidgetId) {
                Intent intent = new Intent(context, AddStatsWidgetActivity.class);
                // The widget id extra tells the configuration activity which widget to edit; the
                // per-widget request code keeps FLAG_UPDATE_CURRENT from replacing this extra for
                // another widget.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                return intent;
            }
        },
        START_APP_TIMER(2131230923, 2131230922) {
            @Override
            public Intent createIntent(Context context, final int appWidgetId) {
                // The three START_APP actions differ only in the int passed to
                // MainActivity.createIntent and ignore appWidgetId.
                return MainActivity.createIntent(context, 1);
            }
        },

        START_APP_LOG(2131230923, 2131230922) {
            @Override
            public Intent createIntent(Context context, final int appWidgetId) {
                return MainActivity.createIntent(context, 2);
            }
        },

        START_APP_STATS(2131230923, 2131230922) {
            @Override
            public Intent createIntent(Context context, final int appWidgetId) {
                return MainActivity.createIntent(context, 3);
            }
        },

        RECALCULATE_STATS(2131230922, 0, false) {
            @Override
            public Intent createIntent(Context context, int appWidgetId) {
                return StatsReCalculationService.newRecalculateIntent(context);
            }
        };

        public final int firstToolIconResId;
        public final int secondToolIconResId;
        public final boolean launchesActivity;

        /**
         * Defaults launchesActivity to true; use the three-argument form for actions served by a
         * service.
         */
        WidgetClickAction(final int firstToolIconResId, final int secondToolIconResId) {
            this.firstToolIconResId = firstToolIconResId;
            this.secondToolIconResId = secondToolIconResId;
            launchesActivity = true;
        }

        WidgetClickAction(final int firstToolIconResId, final int secondToolIconResId, final boolean launchesActivity) {
            this.firstToolIconResId = firstToolIconResId;
            this.secondToolIconResId = secondToolIconResId;
            this.launchesActivity = launchesActivity;
        }

        public abstract Intent createIntent(final Context context, final int appWidgetId);

    }
}
