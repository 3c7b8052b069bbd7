/*
 * Click handler that opens a NumberInputFragment for an integer preference, prefilled with the
 * stored value and bounded by startHour and endHour. requestCode serves both as the preference key
 * resource and as the request code toward the target fragment, so the result can be matched to the
 * setting it edits.
 */
package app.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;
import app.dialogs.NumberInputFragment;
import app.focustimer.core.PreferencesHelper;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;

public final class ShowDialogPreferenceListener implements Preference.OnPreferenceClickListener {
    public final int endHour;
    public final PreferencesFragment fragment;
    public final int requestCode;
    public final int startHour;

    public ShowDialogPreferenceListener(int requestCode, PreferencesFragment preferencesFragment, int startHour, int endHour) {
        this.requestCode = requestCode;
        this.fragment = preferencesFragment;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        String title = preference.getTitle().toString();
        // Reads the current value stored under requestCode, the same resource id that is also
        // passed as ARG_PREFERENCE_KEY.
        int value = PreferencesHelper.getIntPreference(fragment.requireContext(), requestCode);
        Bundle bundle = new Bundle();
        bundle.putString(NumberInputFragment.ARG_TITLE, title);
        bundle.putInt(NumberInputFragment.ARG_CURRENT_VALUE, value);
        bundle.putInt(NumberInputFragment.ARG_RANGE_MIN, startHour);
        bundle.putInt(NumberInputFragment.ARG_RANGE_MAX, endHour);
        bundle.putInt(NumberInputFragment.ARG_PREFERENCE_KEY, requestCode);
        NumberInputFragment numberInputFragment = new NumberInputFragment();
        numberInputFragment.setArguments(bundle);
        numberInputFragment.setTargetFragment(fragment, requestCode);
        numberInputFragment.show(fragment.requireFragmentManager(), NumberInputFragment.TAG);
        // Returning false leaves the click unhandled, so the preference's default click handling
        // still runs.
        return false;
    }
}
