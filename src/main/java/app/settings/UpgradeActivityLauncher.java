/*
 * Kotlin no-argument function that opens the upgrade screen from the preferences fragment, using
 * UpgradeActivity.createIntent with the fragment's context.
 */
package app.settings;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;

public final class UpgradeActivityLauncher extends Lambda implements Function0 {
    public final PreferencesFragment fragment;

    public UpgradeActivityLauncher(PreferencesFragment preferencesFragment) {
        super(0);
        this.fragment = preferencesFragment;
    }

    @Override
    public Object invoke() {
        Fragment fragment = this.fragment;
        // requireContext and startActivity both need the fragment attached; if it is invoked after
        // detaching, it throws IllegalStateException.
        fragment.startActivity(UpgradeActivity.createIntent(fragment.requireContext()));
        return Unit.INSTANCE;
    }
}
