/*
 * Measures an app widget's current size in dp from the options AppWidgetManager reports for it.
 * When all four size options are present, the pair chosen depends on screen orientation. Otherwise
 * it falls back to the provider's minimum size, converted by Checks.pxToDp, or to 100 by 100 when
 * no provider info exists. The result is a value object compared by width and height.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import checks.NullChecks;

import app.common.AppLogger;

import util2.Checks;

public final class WidgetDimensions {

    public final int width;
    public final int height;

    public WidgetDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static final WidgetDimensions fromAppWidget(Context context, int appWidgetId) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        Bundle options = awm.getAppWidgetOptions(appWidgetId);
        int minWidth = options.getInt("appWidgetMinWidth", -1);
        int minHeight = options.getInt("appWidgetMinHeight", -1);
        int maxWidth = options.getInt("appWidgetMaxWidth", -1);
        int maxHeight = options.getInt("appWidgetMaxHeight", -1);
        // A value of -1 marks a missing option, and all four must be present to use them.
        if (maxWidth != -1 && minWidth != -1 && maxHeight != -1 && minHeight != -1) {
            Resources resources = context.getResources();
            NullChecks.checkNotNullValue(resources, "context.resources");
            Configuration config = resources.getConfiguration();
            // landscape uses the max width and min height, portrait the min width and max height
            return config.orientation == 2 ? new WidgetDimensions(maxWidth, minHeight) : new WidgetDimensions(minWidth, maxHeight);
        } else {
            AppWidgetProviderInfo info = awm.getAppWidgetInfo(appWidgetId);
            WidgetDimensions dimensions;
            if (info == null) {
                // With no provider info, the widget is logged through AppLogger.wtf and a 100 by
                // 100 size is returned.
                AppLogger.wtf("Widget info is null, returning 100x100 dp dimension for widget %d", appWidgetId);
                dimensions = new WidgetDimensions(100, 100);
            } else {
                // Provider minimums are pixel values, so they are converted to dp to match the
                // options path.
                dimensions = new WidgetDimensions(Checks.pxToDp(info.minWidth), Checks.pxToDp(info.minHeight));
            }

            return dimensions;
        }
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof WidgetDimensions && this.width == ((WidgetDimensions)other).width && this.height == ((WidgetDimensions)other).height;
    }

    @Override
    public int hashCode() {
        // For example, 3 by 4 hashes to 3 * 31 + 4 = 97; equal dimensions always give equal
        // hashes.
        return this.width * 31 + this.height;
    }

    @Override
    public String toString() {
        return "WidgetDimensions(width=" + this.width + ", height=" + this.height + ")";
    }
}
