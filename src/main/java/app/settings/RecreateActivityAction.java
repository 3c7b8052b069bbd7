/*
 * Kotlin no-argument function that recreates the preferences fragment's host activity;
 * requireActivity throws IllegalStateException if the fragment is no longer attached when it is
 * invoked.
 */
package app.settings;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;

public final class RecreateActivityAction extends Lambda implements Function0 {
    public final PreferencesFragment fragment;

    public RecreateActivityAction(PreferencesFragment preferencesFragment) {
        super(0);
        this.fragment = preferencesFragment;
    }

    @Override
    public Object invoke() {
        this.fragment.requireActivity().recreate();
        return Unit.INSTANCE;
    }
}
