package net.garvotec.android.apps.focustimer.fragment;

import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import net.garvotec.android.apps.focustimer.service.WidgetConfig;

import timber.log.Timber;

/**
 * Preference screen for a widget whose list values are stored in a WidgetConfig held by the
 * hosting activity instead of shared preferences. The activity must implement Callback. It
 * supplies the WidgetConfig that getStringPref and saveConfigValue read and write, and it is told
 * after each change. Four list preferences are set up with their current values and a change
 * handler.
 */
public class StatsWidgetPreferencesFragment extends BasePreferenceCompatFragment {

    private static final String ARGS_PREFIX = StatsWidgetPreferencesFragment.class.getName() + ".args.";

    private static final String WIDGET_ID_ARG = ARGS_PREFIX + "widgetId";
    private Callback callback;

    public static StatsWidgetPreferencesFragment newInstance(int widgetId) {
        Bundle args = new Bundle();
        args.putInt(WIDGET_ID_ARG, widgetId);

        StatsWidgetPreferencesFragment fragment = new StatsWidgetPreferencesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void b(Bundle savedInstanceState, String rootKey) {
        b(2131886085);

        // Must be assigned before the configureListPreference calls, because their getStringPref
        // reads through callback. The cast throws ClassCastException if the activity does not
        // implement Callback.
        callback = (Callback) getActivity();

        configureListPreference(2131689819);
        configureListPreference(2131689820);
        configureListPreference(2131689821);
        configureListPreference(2131689818);
    }

    private void configureListPreference(int keyId) {
        Preference preference = findPreferenceById(keyId);

        Timber.b("configureListPreference called: %s", preference);

        // A missing preference gives null here and is skipped.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;

            selectListPreferenceValue(listPreference, getStringPref(preference.C()));

            preference.a((p, newValue) -> onPreferenceChanged((Preference) p, newValue));
        }
    }

    /**
     * Writes the new value to the WidgetConfig, updates the list through
     * selectListPreferenceValue, then notifies the activity. It always returns false.
     */
    private boolean onPreferenceChanged(Preference p, Object newValue) {
        String key = p.C();
        String newValueString = (String) newValue;

        saveConfigValue(key, newValueString);

        selectListPreferenceValue((ListPreference) p, newValueString);

        callback.onConfigChanged();

        return false;
    }

    protected void saveConfigValue(String key, String newValueString) {
        callback.getWidgetConfig().setOption(key, newValueString);
    }

    /**
     * Redirects reads from shared preferences to the widget's own configuration, including those
     * made by the base class's change listener.
     */
    @Override
    protected String getStringPref(String key) {
        return callback.getWidgetConfig().getOption(key);
    }

    public interface Callback {

        WidgetConfig getWidgetConfig();

        void onConfigChanged();
    }
}
