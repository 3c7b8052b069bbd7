/*
 * Handles a tap on a volume preference by reading the stored integer for its key, or the key's
 * registered default when nothing is stored, and opening a PercentPickerDialog with that value and
 * the preference's title. The fragment is set as the dialog's target and its parent fragment
 * manager shows it.
 */
package actions;

import android.content.Context;

import androidx.preference.Preference;

import app.focustimer.core.PreferencesHelper;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.PercentPickerDialog;

/**
 * Click on a volume preference: opens the percent dialog at the stored volume. The chosen value
 * comes back to the fragment through PercentPickerDialog.ValueCallback with the same key.
 */
public final class VolumePreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final String key;
    public final Context context;
    public final PreferencesFragment fragment;

    public VolumePreferenceClickListener(String key, Context context, PreferencesFragment fragment) {
        this.key = key;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The cast means the registered default for this key must be an Integer; getInt falls back
        // to it only when the key has no stored value.
        int volume = PreferencesHelper.getDefaultPreferences(context)
                .getInt(key, (Integer) PreferencesHelper.getDefaultValue(context, key));
        PercentPickerDialog dialog = PercentPickerDialog.newInstance(key, volume, preference.getTitle());
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getParentFragmentManager(), PercentPickerDialog.TAG);
        // Returning false reports the click as not handled, so the Preference may go on with its
        // own click handling.
        return false;
    }
}
