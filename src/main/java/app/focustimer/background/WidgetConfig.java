/*
 * Reads and writes per-widget options in one shared preferences file. Each key is the option name
 * followed by "_" and the widget id. Missing options fall back to StatsWidgetRenderer's default
 * table.
 */
package app.focustimer.background;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import net.garvotec.android.apps.focustimer.service.StatsWidgetRenderer;

import util2.Checks;
import util2.Strings;

public abstract class WidgetConfig {

    public final SharedPreferences preferences;
    public final int widgetId;

    public WidgetConfig(Context context, int widgetId) {
        // Uses the application context, so the preferences do not hold on to the caller's context;
        // all widgets share this file.
        preferences = context.getApplicationContext().getSharedPreferences("StatsWidgetConfig",
                Context.MODE_PRIVATE);
        this.widgetId = widgetId;
    }

    public String getOption(String optionName) {
        // For example, option "period" on widget 7 is stored under "period_7".
        String key = Strings.concat(optionName, "_").append(widgetId).toString();
        if (preferences.contains(key)) {
            String optionValue = preferences.getString(key, null);
            // A stored key with a null value fails this check, so it never falls through to the
            // defaults.
            Checks.requireNonNull(optionValue, "optionValue");
            return optionValue;
        } else {
            HashMap<String, String> defaults = (HashMap<String, String>) StatsWidgetRenderer.PREFERENCE_VALUES_BY_KEY;
            if (defaults.containsKey(optionName)) {
                //noinspection ConstantConditions
                return defaults.get(optionName);
            } else {
                // Option names that are neither stored nor listed in the defaults throw.
                throw new UnsupportedOperationException("No defaults for key " + optionName);
            }
        }
    }

    /**
     * Stores the option for this widget under the key getOption reads.
     */
    public void setOption(String optionName, String value) {
        // apply writes asynchronously, but getOption called straight after already sees the new
        // value in memory.
        preferences.edit().putString(optionName + "_" + widgetId, value).apply();
    }
}
