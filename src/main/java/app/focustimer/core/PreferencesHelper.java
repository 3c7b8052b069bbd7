/*
 * Reads and writes app settings in one preferences file, resolving keys from string resources.
 * Each getter passes getDefaultValue's result as the fallback, so stored values win and the
 * hard-coded defaults apply only to missing entries. Writers use apply, so the in-memory value
 * changes at once while the disk write happens in the background.
 */
package app.focustimer.core;

import android.content.Context;
import android.content.SharedPreferences;

import net.garvotec.android.apps.focustimer.R;

public class PreferencesHelper {

    public static int getIntPreference(Context context, int preferenceResourceKey) {
        String key = context.getString(preferenceResourceKey);
        // The (Integer) cast and unboxing need a key whose default is an Integer, such as the
        // 25-minute focused time; a String, Long or Boolean default would throw
        // ClassCastException.
        return getDefaultPreferences(context).getInt(
                key, (Integer) getDefaultValue(context, key));
    }

    public static String getStringPreference(Context context, int preferenceResourceKey) {
        // Resolves the resource id to its key string and delegates to the raw-key getter.
        return getStringPreferenceByKey(context, context.getString(preferenceResourceKey));
    }

    public static String getStringPreferenceByKey(Context context, String key) {
        // The key must have a String default in getDefaultValue, for example TOMATO for the color
        // theme.
        return getDefaultPreferences(context).getString(
                key, (String) getDefaultValue(context, key));
    }

    public static void putIntPreference(Context context, int preferenceResourceKey, final int value) {
        getDefaultPreferences(context).edit()
                .putInt(context.getString(preferenceResourceKey), value)
                .apply();
    }

    public static void putStringPreference(Context context, int preferenceResourceKey, final String value) {
        getDefaultPreferences(context).edit()
                .putString(context.getString(preferenceResourceKey), value)
                .apply();
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        // Uses the application context and a file named after the package plus _preferences, the
        // same file Android's default shared preferences use, so values match those read through
        // that API.
        context = context.getApplicationContext();
        return context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Maps a key to its default by comparing it against each resource key in turn, and the first
     * match wins. Results are boxed and of mixed types: Strings, Integers, one Long (-1L for the
     * first run date) and one Boolean, so callers must cast to the type they expect.
     */
    public static Object getDefaultValue(Context context, String key) {

        if (key.equals(context.getString(R.string.preferences_key_color_theme))) {
            return "TOMATO";
        }
        if (key.equals(context.getString(R.string.preferences_key_first_day_of_week))) {
            return "MONDAY";
        }
        if (key.equals(context.getString(R.string.preferences_key_forced_locales))) {
            return "";
        }
        if (key.equals(context.getString(R.string.preferences_key_focused_time_length))) {
            return 25;
        }
        if (key.equals(context.getString(R.string.preferences_key_long_break_length))) {
            return 30;
        }
        if (key.equals(context.getString(R.string.preferences_key_short_break_length))) {
            return 5;
        }
        if (key.equals(context.getString(R.string.preferences_key_goal_daily_blocks))) {
            return 8;
        }
        if (key.equals(context.getString(R.string.preferences_key_goal_daily_minutes))) {
            return 200;
        }
        if (key.equals(context.getString(R.string.preferences_key_first_run_date))) {
            return -1L;
        }
        if (key.equals(context.getString(R.string.preferences_key_sound_at_the_end_of_the_session))) {
            return "SCHOOL_BELL";
        }
        if (key.equals(context.getString(R.string.preferences_key_sound_at_the_end_of_the_session_custom_sound_path))) {
            return "";
        }
        if (key.equals(context.getString(R.string.preferences_key_sound_at_the_beginning_of_the_session))) {
            return "NO_SOUND";
        }
        if (key.equals(context.getString(R.string.preferences_key_sound_at_the_beginning_of_the_session_custom_sound_path))) {
            return "";
        }
        if (key.equals(context.getString(R.string.preferences_key_sound_at_the_end_of_the_session_volume_level))) {
            return 50;
        }
        if (key.equals(context.getString(R.string.preferences_key_sound_at_the_beginning_of_the_session_volume_level))) {
            return 50;
        }
        if (key.equals(context.getString(R.string.preferences_key_log_fragment_tags_filter))) {
            return "";
        }
        if (key.equals(context.getString(R.string.preferences_key_sign_in_token))) {
            return "TOKEN_NOT_SET";
        }
        if (key.equals(context.getString(R.string.preferences_key_log_fragment_tags_filtering_condition))) {
            return "OR";
        }
        if (key.equals(context.getString(R.string.preferences_key_office_hours_from))) {
            return 6;
        }
        if (key.equals(context.getString(R.string.preferences_key_office_hours_to))) {
            return 21;
        }
        if (key.equals(context.getString(R.string.preferences_key_office_hours_auto_scroll_to))) {
            return 8;
        }
        if (key.equals(context.getString(R.string.preference_key_goals_fragment_show_hours))) {
            return false;
        }

        // Because the getters evaluate the default before reading, an unlisted key throws here
        // even when a value for it is stored.
        throw new AssertionError("Defaults for " + key + " are not defined yet.");
    }
}
