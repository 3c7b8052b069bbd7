/*
 * Maps the colour theme preference to style resources. The stored string becomes an index by its
 * position in the insertion-ordered themes map. Every style getter looks that index up in
 * themeList, which is built from the same map, so the positions line up. Each theme has a style
 * with an action bar and one without, and the screen getters choose between the two. currentTheme
 * reads the preference, and apply and wrapContext use it to style an activity or a context.
 */
package theme;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.focustimer.core.PreferencesHelper;

import net.garvotec.android.apps.focustimer.R;

/**
 * The colour themes the user can pick, keyed by the value stored in the colour theme preference.
 * A theme is passed around as its index; an unknown stored value gives the first theme.
 */
public final class ThemeHelper {

    public static final Map<String, ThemeInfo> themes;
    private static final List<ThemeInfo> themeList;

    static {
        // LinkedHashMap keeps insertion order, and that order is what makes an index into
        // themeList match a key's position in themes.
        Map<String, ThemeInfo> map = new LinkedHashMap<>();
        map.put("TOMATO", new ThemeInfo(R.string.theme_tomato, R.style.AppTheme_Tomato, R.style.AppTheme_Tomato_NoActionBar));
        themes = Collections.unmodifiableMap(map);
        // The values are copied into a list once, so the getters index it directly instead of
        // walking the map.
        themeList = new ArrayList<>(map.values());
    }

    private ThemeHelper() {
    }

    public static int valueOfTheme(String prefValue) {
        // indexOf gives -1 for an unknown or null value, and Math.max turns that into 0, the first
        // theme; "TOMATO" gives 0.
        int index = new ArrayList<>(themes.keySet()).indexOf(prefValue);
        return Math.max(index, 0);
    }

    public static int getThemeResId(int theme) {
        // An index outside 0 to size - 1 throws IndexOutOfBoundsException; valueOfTheme never
        // returns one.
        return themeList.get(theme).styleResId;
    }

    /**
     * The main screen brings its own toolbar.
     */
    public static int getMainTheme(int theme) {
        return themeList.get(theme).noActionBarStyleResId;
    }

    public static int getSettingsTheme(int theme) {
        return themeList.get(theme).styleResId;
    }

    /**
     * Top-level screens bring their own toolbar.
     */
    public static int getTopLevelScreenTheme(int theme) {
        return themeList.get(theme).noActionBarStyleResId;
    }

    public static int getDefaultTheme(int theme) {
        return themeList.get(theme).styleResId;
    }

    public static int getStudentDiscountTheme(int theme) {
        return themeList.get(theme).styleResId;
    }

    public static int currentTheme(Context context) {
        return valueOfTheme(PreferencesHelper.getStringPreferenceByKey(context,
                context.getString(R.string.preferences_key_color_theme)));
    }

    /**
     * Sets the default style of the stored theme on the activity.
     */
    public static void apply(Activity activity) {
        activity.setTheme(getDefaultTheme(currentTheme(activity)));
    }

    public static Context wrapContext(Context context) {
        return new ContextThemeWrapper(context, getDefaultTheme(currentTheme(context)));
    }

    public static final class ThemeInfo {
        public final int titleResId;
        public final int styleResId;
        public final int noActionBarStyleResId;

        public ThemeInfo(int titleResId, int styleResId, int noActionBarStyleResId) {
            this.titleResId = titleResId;
            this.styleResId = styleResId;
            this.noActionBarStyleResId = noActionBarStyleResId;
        }
    }
}
