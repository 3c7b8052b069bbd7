/*
 * Stores per-widget options in a private SharedPreferences file named by the subclass, suffixing
 * each key with the widget id so several widgets can share one file. When no value is stored, it
 * falls back to the subclass default. Subclasses also render the widget into either RemoteViews or
 * a live ViewGroup.
 */
package net.garvotec.android.apps.focustimer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import net.garvotec.android.apps.focustimer.utils.AssertionUtils;

public abstract class WidgetConfig {
    private final SharedPreferences preferences;
    private final int widgetId;

    public WidgetConfig(Context context, int widgetId) {
        Context applicationContext = context.getApplicationContext();
        // getPreferencesName is called here, before any subclass constructor body has run.
        this.preferences = applicationContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        this.widgetId = widgetId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    protected abstract String getPreferencesName();
    protected abstract String getDefaultValue(String key);

    public abstract void updateViewGroup(Context context, ViewGroup viewGroup);

    public abstract void updateRemoteViews(Context context, RemoteViews remoteViews);

    public String getOption(String key) {
        // Example: key "card" for widget 7 is stored as "card_7"; getOption and setOption must
        // build the key the same way.
        String prefKey = key + "_" + widgetId;
        if (preferences.contains(prefKey)) {
            String optionValue = preferences.getString(prefKey, null);
            AssertionUtils.checkNotNull((Object) optionValue, "optionValue");
            return optionValue;
        } else {
            return getDefaultValue(key);
        }
    }

    public void setOption(String key, String value) {
        key = key + "_" + widgetId;
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
