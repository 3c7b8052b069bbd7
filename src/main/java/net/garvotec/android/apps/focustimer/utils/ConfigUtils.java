/*
 * Typed access to the app's default SharedPreferences, where each key is a string resource and its
 * fallback comes from one central table of defaults. Getters resolve the resource id to a key,
 * look up the default and pass it to SharedPreferences, so a key with no entry in the table makes
 * any getter throw AssertionError. Setters write with apply(), and initDefaults stores table
 * values only for keys not yet saved.
 */
package net.garvotec.android.apps.focustimer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.SoundAtTheEndOfSession;
import net.garvotec.android.apps.focustimer.reporting.FilteringCondition;

public class ConfigUtils {

    /**
     * Each key is compared with the text of its string resource on every call. The boxed type of
     * each result (String, Integer, Long or Boolean) must match the getter used for that key,
     * because getters cast it; e.g. the active session id default is -1L so that getLongPref can
     * cast it to Long.
     */
    public static Object getDefaultValue(Context ctx, String key) {
        if (key.equals(ctx.getString(R.string.config_app_theme))) {
            return ThemeUtils.Theme.TOMATO.name();
        }
        if (key.equals(ctx.getString(R.string.first_day_of_week_key))) {
            return "MONDAY";
        }
        if (key.equals(ctx.getString(R.string.tag_editor_min_tag_length))) {
            return "";
        }
        if (key.equals(ctx.getString(R.string.config_tick_interval))) {
            return 25;
        }
        if (key.equals(ctx.getString(R.string.config_session_length))) {
            return 30;
        }
        if (key.equals(ctx.getString(R.string.config_break_length))) {
            return 5;
        }
        if (key.equals(ctx.getString(R.string.current_session_size))) {
            return 8;
        }
        if (key.equals(ctx.getString(R.string.current_session_font_size))) {
            return 200;
        }
        if (key.equals(ctx.getString(R.string.config_active_session_id))) {
            return -1L;
        }
        if (key.equals(ctx.getString(R.string.config_sound_at_the_end_of_session))) {
            return SoundAtTheEndOfSession.SCHOOL_BELL.name();
        }
        if (key.equals(ctx.getString(R.string.config_at_the_end_of_session_alarm_url))) {
            return "";
        }
        if (key.equals(ctx.getString(R.string.config_sound_at_the_end_of_break))) {
            return SoundAtTheEndOfSession.NO_SOUND.name();
        }
        if (key.equals(ctx.getString(R.string.config_at_the_end_of_break_alarm_url))) {
            return "";
        }
        if (key.equals(ctx.getString(R.string.config_at_the_end_of_session_alarm_volume))) {
            return 50;
        }
        if (key.equals(ctx.getString(R.string.config_at_the_end_of_break_alarm_volume))) {
            return 50;
        }
        if (key.equals(ctx.getString(R.string.config_idekalendar_url))) {
            return "";
        }
        if (key.equals(ctx.getString(R.string.backup_drive_token))) {
            return "TOKEN_NOT_SET";
        }
        if (key.equals(ctx.getString(R.string.reporting_tag_filtering_condition))) {
            return FilteringCondition.OR.name();
        }
        if (key.equals(ctx.getString(R.string.ideal_day_start))) {
            return 6;
        }
        if (key.equals(ctx.getString(R.string.ideal_day_end))) {
            return 21;
        }
        if (key.equals(ctx.getString(R.string.current_session_hours_size))) {
            return 8;
        }
        if (key.equals(ctx.getString(R.string.config_make_device_intents_silent))) {
            return false;
        }
        // An unlisted key fails here, so a new preference needs a matching branch before any
        // getter or initDefaults reads it.
        throw new AssertionError("Defaults for " + key + " are not defined yet.");
    }

    public static boolean getBooleanPref(Context ctx, int prefId) {
        final String key = ctx.getString(prefId);
        return getBooleanPrefByKey(ctx, key);
    }

    public static boolean getBooleanPrefByKey(Context ctx, String key) {
        final SharedPreferences sharePrefs = getPreferences(ctx);
        // The cast throws ClassCastException if the table holds a non-Boolean for this key; the
        // default applies only when nothing is stored.
        final Boolean defaultValue = (Boolean) getDefaultValue(ctx, key);
        return sharePrefs.getBoolean(key, defaultValue);
    }

    public static void setBooleanPref(Context ctx, final int prefId, final boolean value) {
        final String key = ctx.getString(prefId);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        getPreferences(ctx).edit().putBoolean(key, value).apply();
    }

    public static String getStringPref(Context ctx, int prefId) {
        final String key = ctx.getString(prefId);
        return getStringPrefByKey(ctx, key);
    }

    public static String getStringPrefByKey(Context ctx, String key) {
        final SharedPreferences sharePrefs = getPreferences(ctx);
        // Only String defaults fit here; for keys whose default is "", an unset preference reads
        // as an empty string.
        final String defaultValue = (String) getDefaultValue(ctx, key);
        return sharePrefs.getString(key, defaultValue);
    }

    public static void setStringPref(Context ctx, int prefId, String value) {
        final String key = ctx.getString(prefId);
        getPreferences(ctx).edit().putString(key, value).apply();
    }

    public static void setIntPref(Context ctx, int prefId, final int value) {
        final String key = ctx.getString(prefId);
        getPreferences(ctx).edit().putInt(key, value).apply();
    }

    public static void setIntPrefByKey(Context ctx, String key, int value) {
        getPreferences(ctx).edit().putInt(key, value).apply();
    }

    public static int getIntPrefByKey(Context ctx, String key) {
        // Unboxing relies on the table giving an Integer; e.g. the session length key yields 30
        // until a value is stored.
        final Integer defaultValue = (Integer) getDefaultValue(ctx, key);
        return getPreferences(ctx).getInt(key, defaultValue);
    }

    public static int getIntPref(Context ctx, int prefId) {
        final String key = ctx.getString(prefId);
        return getPreferences(ctx).getInt(key, (Integer) getDefaultValue(ctx, key));
    }

    public static long getLongPref(Context ctx, int prefId) {
        final String key = ctx.getString(prefId);
        // Only a Long default casts here; int values in the table such as 25 are Integer and would
        // throw ClassCastException.
        return getPreferences(ctx).getLong(key, (Long) getDefaultValue(ctx, key));
    }

    public static void setLongPref(Context ctx, int prefId, final long value) {
        final String key = ctx.getString(prefId);
        getPreferences(ctx).edit().putLong(key, value).apply();
    }

    public static void setFloatPref(Context ctx, int prefId, final float value) {
        final String key = ctx.getString(prefId);
        getPreferences(ctx).edit().putFloat(key, value).apply();
    }

    public static SharedPreferences getPreferences(Context ctx) {
        // Going through the application context means every caller reads the same default
        // preferences file, whether it passes an activity or a service.
        final Context appContext = ctx.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Writes the table default for each listed key that has no stored value and leaves existing
     * values untouched, so repeating the call changes nothing once the keys exist.
     */
    public static void initDefaults(final Context ctx, int... prefIds) {
        for (int prefId : prefIds) {
            final String key = ctx.getString(prefId);
            // contains() checks presence only, so a stored value of any type, even an empty
            // string, counts as set.
            if (!hasPreference(ctx, key)) {
                final Object defaultValue = getDefaultValue(ctx, key);
                // Only Float, Boolean and String defaults are written; an Integer or Long default,
                // such as the tick interval's 25, reaches the else branch and throws
                // AssertionError.
                if (defaultValue instanceof Float) {
                    setFloatPref(ctx, prefId, (Float) defaultValue);
                } else if (defaultValue instanceof Boolean) {
                    setBooleanPref(ctx, prefId, (Boolean) defaultValue);
                } else if (defaultValue instanceof String) {
                    setStringPref(ctx, prefId, (String) defaultValue);
                } else {
                    throw new AssertionError("Unexpected default type: " + defaultValue.getClass());
                }
            }
        }
    }

    private static boolean hasPreference(Context ctx, String key) {
        return getPreferences(ctx).contains(key);
    }
}
