/*
 * Implements RowRenderer over an inflated row View so StatsPeriod.bindRow can fill it. Each call
 * looks up the child view by id and sets its text or color directly.
 */
package net.garvotec.android.apps.focustimer.service;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.focustimer.core.ThemeUtils;

public class WidgetRowView implements StatsWidgetRenderer.StatsPeriod.RowRenderer {

    public final View view;

    public WidgetRowView(final StatsWidgetRenderer.StatsPeriod statsPeriod,
                         final View itemView) {
        this.view = itemView;
    }

    @Override
    public void setTextColor(int viewId, int color) {
        // The child is looked up on every call; an id missing from the row layout gives null and a
        // NullPointerException here.
        TextView textView = view.findViewById(viewId);
        textView.setTextColor(color);
    }

    @Override
    public void setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    @Override
    public int resolveColor(Context context, int resId) {
        // Resolves against the passed context, which addStatsRow supplies from the inflated view,
        // unlike RemoteRowView, which applies the preference theme.
        return ThemeUtils.getThemeAttributeValue(context, resId);
    }

}
