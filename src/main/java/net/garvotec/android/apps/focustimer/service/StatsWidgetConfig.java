/*
 * Configures a home-screen stats widget. Per-widget options pick an action for the tool icons and
 * what each of three stats rows shows, and the same settings are rendered either into RemoteViews
 * for the widget itself or into a live ViewGroup. Each row type loads a SessionStats record for
 * its time frame and writes it through a small adapter, so one formatting routine serves both
 * targets. OnClickAction maps an action to its icons and to the Intent a click sends, wrapped as
 * an activity or service PendingIntent.
 */
package net.garvotec.android.apps.focustimer.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.AddStatsWidgetActivity;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.utils.ColorUtils;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;
import net.garvotec.android.apps.focustimer.utils.PendingIntentCompat;
import net.garvotec.android.apps.focustimer.utils.ThemeUtils;

import timber.log.Timber;

public class StatsWidgetConfig extends WidgetConfig {
    /**
     * Each value names the time frame its row shows. NOTHING has no frame and is skipped by both
     * row builders, so loadRecord is never called for it from here.
     */
    private enum StatsWidgetRowContent {
        TODAYS_STATS(SessionStats.TimeFrame.TODAY),
        THIS_WEEK_STATS(SessionStats.TimeFrame.THIS_WEEK),
        THIS_MONTH_STATS(SessionStats.TimeFrame.THIS_MONTH),
        NOTHING(null);

        private final SessionStats.TimeFrame timeFrame;

        StatsWidgetRowContent(SessionStats.TimeFrame timeFrame) {

            this.timeFrame = timeFrame;
        }

        public final void fillView(SessionStats sessionStats, final View view) {
            // Live variant: writes straight into the inflated row's TextViews and resolves colours
            // against the view's own context.
            populateAdapter(view.getContext(), sessionStats.loadRecord(timeFrame), new AssigningAdapter() {
                @Override
                public void setText(int resId, String text) {
                    ((TextView) ButterKnife.findById(view, resId)).setText(text);
                }

                @Override
                public void setTextColor(int resId, int color) {
                    ((TextView) ButterKnife.findById(view, resId)).setTextColor(color);
                }

                @Override
                public int resolveColor(Context context, int attrId) {
                    return ColorUtils.getThemeColor(context, attrId);
                }
            });
        }

        public void fillRemoteViews(Context context, SessionStats sessionStats, final RemoteViews remoteViews) {
            populateAdapter(context, sessionStats.loadRecord(timeFrame), new AssigningAdapter() {
                @Override
                public void setText(int resId, String text) {
                    remoteViews.setTextViewText(resId, text);
                }

                @Override
                public void setTextColor(int resId, int color) {
                    remoteViews.setTextColor(resId, color);
                }

                @Override
                public int resolveColor(Context context, int attrId) {
                    // Resolves the attribute against the app's loaded theme style wrapped over the
                    // given context, rather than against the context's own theme.
                    return ColorUtils.getThemeColor(new ContextThemeWrapper(context, ThemeUtils.loadTheme(context).getStyle()), attrId);
                }
            });
        }

        public void populateAdapter(Context context, SessionStats.Record record, AssigningAdapter assigningAdapter) {
            // A block count of -1 marks a missing record. The numeric fields and the percentage
            // then show "--", but the comparison label is still set and the colour still follows
            // getChange.
            boolean noRecord = record.getBlock() == -1;

            assigningAdapter.setText(R.id.txt_pomodoros, noRecord ? "--" : Integer.toString(record.getBlock()));
            // Minutes are widened to long before converting to milliseconds, so 95 minutes becomes
            // 5,700,000. In int arithmetic the product would overflow above 35,791 minutes.
            assigningAdapter.setText(R.id.txt_hours, noRecord ? "--" : Integer.toString(DataFormatter.getHours(((long) record.getMinutes()) * 60L * 1000L)));
            assigningAdapter.setText(R.id.txt_minutes, noRecord ? "--" : Integer.toString(DataFormatter.getMinutes(((long) record.getMinutes()) * 60L * 1000L)));
            assigningAdapter.setText(R.id.txt_vs_value, context.getString(record.getVsStringRes()));
            // Shows one decimal and a percent sign, so a change of 12.34 reads as 12.3%, formatted
            // with the default locale.
            assigningAdapter.setText(R.id.hourly_stats_vs_percentage, noRecord ? "--" : String.format("%.1f%%", record.getChange()));

            // A positive change uses the positive highlight and a negative change the negative
            // one; exactly zero keeps the zero colour.
            int colorRes = R.attr.text_highlight_zero_color;
            if (record.getChange() > 0) {
                colorRes = R.attr.text_highlight_positive_color;
            } else if (record.getChange() < 0) {
                colorRes = R.attr.text_highlight_negative_color;
            }

            assigningAdapter.setTextColor(R.id.hourly_stats_vs_percentage, assigningAdapter.resolveColor(context, colorRes));
        }

        /**
         * Lets populateAdapter set text and colours without knowing whether the target is a live
         * view or RemoteViews.
         */
        private interface AssigningAdapter {
            void setText(int resId, String text);

            void setTextColor(int resId, int color);

            int resolveColor(Context context, int attrId);
        }
    }

    public StatsWidgetConfig(Context context, int widgetId) {
        super(context, widgetId);
        // DEFAULTS_BY_KEY is static and shared by all instances. It is filled here because
        // resolving the preference keys needs a Context, and every construction rewrites the same
        // entries.
        for (Pair<Integer, String> pair : DEFAULTS) {
            DEFAULTS_BY_KEY.put(context.getString(pair.first), pair.second);
        }
    }

    /**
     * Default option values, keyed by string resource. The stored values are enum names that are
     * read back with valueOf.
     */
    private static final Pair<Integer, String> DEFAULTS[] = new Pair[]{
            new Pair<>(R.string.preference_widget_action_button, OnClickAction.CONFIG_WIDGET.name()),
            new Pair<>(R.string.preference_widget_stats_card_1, StatsWidgetRowContent.TODAYS_STATS.name()),
            new Pair<>(R.string.preference_widget_stats_card_2, StatsWidgetRowContent.THIS_WEEK_STATS.name()),
            new Pair<>(R.string.preference_widget_stats_card_3, StatsWidgetRowContent.THIS_MONTH_STATS.name())
    };

    private static final Map<String, String> DEFAULTS_BY_KEY = new HashMap<>();

    @Override
    protected String getDefaultValue(String key) {
        // Only the four keys listed in DEFAULTS have defaults, so any other key with no stored
        // value throws.
        if (DEFAULTS_BY_KEY.containsKey(key)) {
            return DEFAULTS_BY_KEY.get(key);
        } else {
            throw new UnsupportedOperationException("No defaults for key " + key);
        }
    }

    @Override
    public void updateRemoteViews(Context context, RemoteViews remoteViews) {
        String onClickActionString = getOption(context.getString(R.string.preference_widget_action_button));
        // valueOf throws IllegalArgumentException if the stored string is not an OnClickAction
        // name.
        OnClickAction onClickAction = OnClickAction.valueOf(onClickActionString);
        // The whole container clicks through to the chosen action; the two tool icons get their
        // own click intents below.
        bindClickAction(context, remoteViews, onClickAction, R.id.container, getWidgetId());

        SessionStats sessionStats = SessionStats.getInstance(context);

        // Cleared first so that repeated updates do not stack rows.
        remoteViews.removeAllViews(R.id.container);

        // While stats are recalculating, the rows are replaced by a loading view and both icons
        // are hidden. The icons are bound again only after recalculation ends.
        if (sessionStats.isRecalculating()) {
            remoteViews.addView(R.id.container, new RemoteViews(context.getPackageName(), R.layout.loading_view));
            remoteViews.setViewVisibility(R.id.tool_icon_1, View.GONE);
            remoteViews.setViewVisibility(R.id.tool_icon_2, View.GONE);
        } else {
            addRemoteStatsRow(context, sessionStats, remoteViews, R.string.preference_widget_stats_card_1);
            addRemoteStatsRow(context, sessionStats, remoteViews, R.string.preference_widget_stats_card_2);
            addRemoteStatsRow(context, sessionStats, remoteViews, R.string.preference_widget_stats_card_3);
        }

        if (!sessionStats.isRecalculating()) {
            bindRemoteIcon(context, remoteViews, getWidgetId(), R.id.tool_icon_1, onClickAction.getPrimaryIconRes());
            bindRemoteIcon(context, remoteViews, getWidgetId(), R.id.tool_icon_2, onClickAction.getSecondaryIconRes());
        }
    }

    public void bindClickAction(Context context, RemoteViews remoteViews, OnClickAction onClickAction, int viewId, int appWidgetId) {
        Intent intent = onClickAction.createIntent(context, appWidgetId);
        // The action's ordinal is the request code, which gives each action a distinct
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing match.
        // RECALCULATE_STATS is the only action that targets a service.
        PendingIntent pendingIntent = onClickAction.launchesActivity() ?
                PendingIntent.getActivity(context, onClickAction.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT) :
                PendingIntentCompat.getServicePendingIntent(context, onClickAction.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    private void bindRemoteIcon(Context context, RemoteViews remoteViews, int appWidgetId, int viewId, int drawableResId) {

        // A resource of 0 means the action has no icon for this slot, so the view is hidden.
        if (drawableResId != 0) {
            Timber.b("assigning 0x%8X to 0x%8X", viewId, drawableResId);

            remoteViews.setViewVisibility(viewId, View.VISIBLE);
            remoteViews.setImageViewResource(viewId, drawableResId);

            // The icon's click action is derived from its drawable, not from the widget's chosen
            // action.
            OnClickAction onClickAction = toOnClickAction(drawableResId);
            bindClickAction(context, remoteViews, onClickAction, viewId, appWidgetId);
        } else {
            Timber.b("hiding 0x%8X because drawableResId == 0", viewId);
            remoteViews.setViewVisibility(viewId, View.GONE);
        }
    }

    /**
     * Only the recalculate and settings drawables map to actions; any other id throws. Example:
     * with CONFIG_WIDGET the first icon shows ic_recalculate and so triggers RECALCULATE_STATS,
     * while its secondary id of 0 hides the second icon.
     */
    private OnClickAction toOnClickAction(int resId) {
        if (resId == R.drawable.ic_recalculate) {
            return OnClickAction.RECALCULATE_STATS;
        } else if (resId == R.drawable.ic_settings) {
            return OnClickAction.CONFIG_WIDGET;
        } else {
            throw new UnsupportedOperationException("Unexpected id: " + resId);
        }
    }

    /**
     * Each action carries the drawables for the two tool icons, with 0 meaning hidden, and whether
     * its intent opens an activity. The two-argument constructor sets that flag to true.
     */
    enum OnClickAction {
        CONFIG_WIDGET(R.drawable.ic_recalculate, 0) {
            @Override
            public Intent createIntent(Context context, int appWidgetId) {
                return AddStatsWidgetActivity.createConfigIntent(context, appWidgetId);
            }
        },

        START_APP_TIMER(R.drawable.ic_recalculate, R.drawable.ic_settings) {
            @Override
            public Intent createIntent(Context context, int appWidgetId) {
                return MainActivity.createIntent(context, MainActivity.TabToOpen.TIMER);
            }
        },
        START_APP_LOG(R.drawable.ic_recalculate, R.drawable.ic_settings) {
            @Override
            public Intent createIntent(Context context, int appWidgetId) {
                return MainActivity.createIntent(context, MainActivity.TabToOpen.LOG);
            }
        },
        START_APP_STATS(R.drawable.ic_recalculate, R.drawable.ic_settings) {
            @Override
            public Intent createIntent(Context context, int appWidgetId) {
                return MainActivity.createIntent(context, MainActivity.TabToOpen.GOALS);
            }
        },
        RECALCULATE_STATS(R.drawable.ic_settings, 0, false) {
            @Override
            public Intent createIntent(Context context, int appWidgetId) {
                return StatsReCalculationService.createIntent(context);
            }
        };

        private final int primaryIconRes;
        private final int secondaryIconRes;
        private final boolean launchesActivity;

        OnClickAction(int primaryIconRes, int secondaryIconRes) {
            this(primaryIconRes, secondaryIconRes, true);
        }

        OnClickAction(int primaryIconRes, int secondaryIconRes, boolean launchesActivity) {
            this.primaryIconRes = primaryIconRes;
            this.secondaryIconRes = secondaryIconRes;
            this.launchesActivity = launchesActivity;
        }

        public boolean launchesActivity() {
            return launchesActivity;
        }

        public int getPrimaryIconRes() {
            return primaryIconRes;
        }

        public int getSecondaryIconRes() {
            return secondaryIconRes;
        }

        public abstract Intent createIntent(Context context, int appWidgetId);
    }

    private void addRemoteStatsRow(Context context, SessionStats sessionStats, RemoteViews remoteViews, int apppPrefKey) {
        String widgetRowValueString = getOption(context.getString(apppPrefKey));
        StatsWidgetRowContent onClickAction = StatsWidgetRowContent.valueOf(widgetRowValueString);
        // Rows set to NOTHING add no view, so the widget can show fewer than three rows.
        if (onClickAction != StatsWidgetRowContent.NOTHING) {
            RemoteViews nestedRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view_stats_row);
            onClickAction.fillRemoteViews(context, sessionStats, nestedRemoteViews);
            remoteViews.addView(R.id.container, nestedRemoteViews);
        }
    }

    /**
     * Renders the same three rows as real views inside the given ViewGroup. Unlike the remote
     * path, it does not check the recalculation state and sets icon images without click handlers.
     */
    @Override
    public void updateViewGroup(Context context, ViewGroup viewGroup) {
        LinearLayout container = (LinearLayout) viewGroup.findViewById(R.id.container);
        container.removeAllViews();
        SessionStats sessionStats = SessionStats.getInstance(context);
        addViewStatsRow(context, sessionStats, container, R.string.preference_widget_stats_card_1);
        addViewStatsRow(context, sessionStats, container, R.string.preference_widget_stats_card_2);
        addViewStatsRow(context, sessionStats, container, R.string.preference_widget_stats_card_3);

        String onClickActionString = getOption(context.getString(R.string.preference_widget_action_button));
        OnClickAction onClickAction = OnClickAction.valueOf(onClickActionString);
        bindViewIcon(viewGroup, R.id.tool_icon_1, onClickAction.getPrimaryIconRes());
        bindViewIcon(viewGroup, R.id.tool_icon_2, onClickAction.getSecondaryIconRes());
    }

    private void bindViewIcon(ViewGroup viewGroup, int viewId, int primaryIconRes) {
        ImageView imageView = (ImageView) viewGroup.findViewById(viewId);
        if (primaryIconRes != 0) {
            Timber.b("assigning 0x%8X to 0x%8X", primaryIconRes, viewId);

            imageView.setImageResource(primaryIconRes);
            imageView.setVisibility(View.VISIBLE);
        } else {
            Timber.b("Hiding 0x%8X because tool action icon is 0", viewId);
            imageView.setVisibility(View.GONE);
        }
    }

    private void addViewStatsRow(Context context, SessionStats sessionStats, ViewGroup container, int appPrefKey) {
        String widgetRowValueString = getOption(context.getString(appPrefKey));
        StatsWidgetRowContent onClickAction = StatsWidgetRowContent.valueOf(widgetRowValueString);
        if (onClickAction != StatsWidgetRowContent.NOTHING) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.widget_view_stats_row, container, false);
            onClickAction.fillView(sessionStats, view);

            container.addView(view);
        }
    }

    @Override
    protected String getPreferencesName() {
        // Names the SharedPreferences file opened by the base constructor; it runs before this
        // class's own initialisation, so it must not depend on instance fields.
        return "StatsWidgetConfig";
    }
}
