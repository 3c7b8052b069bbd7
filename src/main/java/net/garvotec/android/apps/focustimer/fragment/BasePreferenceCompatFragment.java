/*
 * Base for preference screens that keep their widgets in sync with shared preferences while the
 * fragment is resumed. onResume registers this fragment as the change listener and onPause removes
 * it. Each change is then read back through getStringPref or getBooleanPref and pushed into the
 * matching list or switch preference. createPreferences is an empty hook that runs during
 * onCreate.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import net.garvotec.android.apps.focustimer.utils.ConfigUtils;

import timber.log.Timber;

public abstract class BasePreferenceCompatFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses that override this hook build on the already
        // initialised fragment.
        createPreferences();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // For a key with no preference on this screen this is null, and both instanceof checks
        // then fail, so the change is ignored.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // Goes through getStringPref, so a subclass that overrides it controls where list
            // values are read from.
            String prefValue = getStringPref(key);
            selectListPreferenceValue(listPreference, prefValue);
        }
        if (preference instanceof SwitchPreferenceCompat) {
            boolean value = getBooleanPref(key);
            SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) preference;
            switchPreference.e(value);
        }
    }

    public boolean getBooleanPref(String key) {
        return ConfigUtils.getBooleanPref(getContext(), key);
    }

    protected String getStringPref(String key) {
        return ConfigUtils.getStringPrefValue(getContext(), key);
    }

    protected void createPreferences() {
    }

    /**
     * Static so other code can reuse it. With entry values "5", "10" and "15", a prefValue of "10"
     * gives index 1 and both updates run. A prefValue of "7" gives -1, leaves the preference
     * untouched and returns -1.
     */
    public static int selectListPreferenceValue(ListPreference listPreference, String prefValue) {
        int prefIndex = listPreference.findIndexOfValue(prefValue);
        Timber.b("prefIndex=%d", prefIndex);
        if (prefIndex >= 0) {
            listPreference.a(listPreference.l()[prefIndex]);
            listPreference.b(prefIndex);
        }
        return prefIndex;
    }

    protected Preference findPreferenceById(int keyId) {
        return findPreference(getString(keyId));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so changes made while the fragment is paused
        // are not reflected until the next change after resuming.
        b().I().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        b().I().unregisterOnSharedPreferenceChangeListener(this);
    }
}
