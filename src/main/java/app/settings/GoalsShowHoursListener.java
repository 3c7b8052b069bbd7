/*
 * Reacts to the goals screen's show-hours switch by storing the new state in the default
 * preferences and then reloading goals through a single-value listener on the fragment's sessions
 * query.
 */
package app.settings;

import android.content.Context;
import android.widget.CompoundButton;

import java.util.Objects;

import app.focustimer.core.PreferencesHelper;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.GoalsFragment;
import net.garvotec.android.apps.focustimer.fragment.GoalsLoadCallback;

public final class GoalsShowHoursListener implements CompoundButton.OnCheckedChangeListener {
    public final Context context;
    public final GoalsFragment goalsFragment;

    public GoalsShowHoursListener(GoalsFragment goalsFragment, Context context) {
        this.goalsFragment = goalsFragment;
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean showHours) {
        Objects.requireNonNull(goalsFragment);
        PreferencesHelper.getDefaultPreferences(context).edit().putBoolean(context.getString(R.string.preference_key_goals_fragment_show_hours), showHours).apply();
        // The callback gets showHours directly, so it does not depend on the asynchronous apply
        // having finished.
        goalsFragment.sessionsQuery.addListenerForSingleValueEvent(new GoalsLoadCallback(goalsFragment, showHours));
    }
}
