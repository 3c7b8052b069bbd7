/*
 * Preference screen for the stats widget, whose list values live in the hosting activity's
 * WidgetConfig rather than in shared preferences. onCreatePreferences inflates the XML, takes the
 * activity as host, then wires four list preferences. Because getStoredValue is overridden, the
 * base class's change handler reads from that config too.
 */
package app.settings;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.focustimer.background.WidgetConfig;
import app.listeners.StatsWidgetPreferenceChangeListener;
import timber.log.Timber;
import net.garvotec.android.apps.focustimer.R;

public class WidgetStatsPreferences extends BasePreferenceFragment {
    public static final String WIDGET_ID_ARG = (WidgetStatsPreferences.class.getName() + ".args.widgetId");
    public StatsWidgetHost host;

    public interface StatsWidgetHost {
        WidgetConfig getSettings();

        void refresh();
    }

    public final void configureListPreference(int keyRes) {
        // Only ListPreference entries are set up; a preference of another type under the key is
        // left as it is.
        Preference preference = findPreference(getString(keyRes));
        Timber.d("configureListPreference called: %s", preference);
        if (preference instanceof ListPreference) {
            String key = preference.getKey();
            setupListPreference((ListPreference) preference, this.host.getSettings().getOption(key));
            preference.setOnPreferenceChangeListener(new StatsWidgetPreferenceChangeListener(this));
        }
    }

    @Override
    public String getStoredValue(String key) {
        return this.host.getSettings().getOption(key);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.widget_stats_preferences);
        // The activity has to implement StatsWidgetHost or the cast throws. host must be set
        // before the calls below, which read its settings.
        this.host = (StatsWidgetHost) getActivity();
        configureListPreference(R.string.preference_key_stats_widget_row_1);
        configureListPreference(R.string.preference_key_stats_widget_row_2);
        configureListPreference(R.string.preference_key_stats_widget_row_3);
        configureListPreference(R.string.preference_key_stats_widget_on_click_action);
    }
}
