/*
 * Adapts a home-screen widget RemoteViews to the RowRenderer interface, so StatsPeriod.bindRow can
 * fill one widget stats row by forwarding its text and color calls to the RemoteViews it wraps.
 */
package net.garvotec.android.apps.focustimer.service;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;

import net.garvotec.android.apps.focustimer.R;

import theme.ThemeHelper;

import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.ThemeUtils;

public class RemoteRowView implements StatsWidgetRenderer.StatsPeriod.RowRenderer {

    public final RemoteViews remoteViews;

    @Override
    public int resolveColor(Context context, int resId) {
        // The color theme is read from preferences on every call and wrapped around the context,
        // so the color attribute resolves against the theme the user chose rather than whatever
        // theme the passed context carries.
        int themeResId = ThemeHelper.getThemeResId(ThemeHelper.valueOfTheme(PreferencesHelper.getStringPreferenceByKey(context, context.getString(R.string.preferences_key_color_theme))));
        return ThemeUtils.getThemeAttributeValue(new ContextThemeWrapper(context, themeResId), resId);
    }

    public RemoteRowView(final StatsWidgetRenderer.StatsPeriod statsPeriod,
                         final RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public void setTextColor(int viewId, int color) {
        remoteViews.setTextColor(viewId, color);
    }

    @Override
    public void setText(int id, String text) {
        remoteViews.setTextViewText(id, text);
    }

}
