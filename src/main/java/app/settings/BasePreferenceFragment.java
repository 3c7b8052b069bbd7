/*
 * Base for preference screens that keeps list and switch widgets in step with stored values while
 * the screen is resumed. A change listener is registered in onResume and removed in onPause. On
 * each change, a ListPreference is re-synced through setupListPreference with the value from
 * getStoredValue, which subclasses can redirect to another store, and a switch is re-read from the
 * default preferences. setUpPreferences is a hook run from onCreate once the superclass has built
 * the screen.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import app.focustimer.core.PreferencesHelper;
import timber.log.Timber;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Returns the entry index, or -1 when the value is not among the entry values; in that case
     * neither the summary nor the selection changes.
     */
    public static int setupListPreference(ListPreference listPreference, String value) {
        int index = listPreference.findIndexOfValue(value);
        Timber.d("prefIndex=%d", index);
        if (index >= 0) {
            listPreference.setSummary(listPreference.getEntries()[index]);
            listPreference.setValueIndex(index);
        }
        return index;
    }

    public Preference findPreferenceByKeyRes(int keyRes) {
        return findPreference(getString(keyRes));
    }

    public String getStoredValue(String key) {
        return PreferencesHelper.getStringPreferenceByKey(getContext(), key);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, which calls onCreatePreferences, so subclasses can look up
        // inflated preferences here.
        setUpPreferences();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            setupListPreference((ListPreference) preference, getStoredValue(key));
        }
        if (preference instanceof SwitchPreferenceCompat) {
            Context context = getContext();
            ((TwoStatePreference) preference).setChecked(PreferencesHelper.getDefaultPreferences(context).getBoolean(key, (Boolean) PreferencesHelper.getDefaultValue(context, key)));
        }
    }

    public void setUpPreferences() {
    }
}
