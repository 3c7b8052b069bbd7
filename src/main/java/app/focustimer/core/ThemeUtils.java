/*
 * Resolves a theme attribute against the context's theme, following references, and returns the
 * raw data field of the result, such as a color int.
 */
package app.focustimer.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ThemeUtils {

    public static int getThemeAttributeValue(Context context, int attr) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }
}
