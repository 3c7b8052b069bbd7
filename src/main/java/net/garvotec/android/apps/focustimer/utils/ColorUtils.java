/*
 * Reads colors from the current theme by resolving an attribute, following references, and
 * returning the raw data word of the result; one helper derives a half-transparent variant of a
 * color.
 */
package net.garvotec.android.apps.focustimer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import net.garvotec.android.apps.focustimer.R;
import android.util.TypedValue;

public class ColorUtils {
    public static int getAccentColor(Context context) {
        return getThemeColor(context, R.attr.colorAccent);
    }

    public static int getThemeColor(Context context, int attr) {
        Resources.Theme theme = context.getTheme();
        return resolveThemeAttribute(theme, attr);
    }

    public static int resolveThemeAttribute(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static int translucentColor(int primary) {
        // Alpha 128 of 255 is about half opacity, and the input's own alpha is dropped, e.g.
        // 0xFFFF0000 becomes 0x80FF0000.
        return Color.argb(128, Color.red(primary), Color.green(primary), Color.blue(primary));
    }

    public static int getDefaultThemeColor(Context ctx) {
        return getThemeColor(ctx, net.garvotec.android.apps.focustimer.R.attr.applicationDefaultColor);
    }
}
