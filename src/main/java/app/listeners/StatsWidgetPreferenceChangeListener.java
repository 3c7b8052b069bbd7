/*
 * Connects list preferences on the stats widget screen to the widget settings held by the
 * fragment's host. Each change is written with the preference key as the option name, and the list
 * is updated through BasePreferenceFragment.setupListPreference. refresh runs last, so the host
 * redraws after the value is stored.
 */
package app.listeners;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.settings.BasePreferenceFragment;
import app.settings.WidgetStatsPreferences;

/**
 * Stores a changed list option of the stats widget under the widget's own key instead of the
 * shared preferences, shows the new selection and lets the host redraw its preview.
 */
public final class StatsWidgetPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final WidgetStatsPreferences fragment;

    public StatsWidgetPreferenceChangeListener(WidgetStatsPreferences fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns false: the value is already saved and shown here, so the preference must not store
     * it in the shared preferences as well.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes this listener is only set on list preferences with string values. Any
        // other type throws ClassCastException.
        final String value = (String) newValue;
        fragment.host.getSettings().setOption(preference.getKey(), value);
        BasePreferenceFragment.setupListPreference((ListPreference) preference, value);
        fragment.host.refresh();
        return false;
    }
}
