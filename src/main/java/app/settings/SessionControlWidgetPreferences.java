/*
 * Preference screen for the session-control widget, inflated from its XML resource; WIDGET_ID_ARG
 * is an argument key built from the class name.
 */
package app.settings;

import android.os.Bundle;

import net.garvotec.android.apps.focustimer.R;

public class SessionControlWidgetPreferences extends BasePreferenceFragment {
    public static final String WIDGET_ID_ARG = (SessionControlWidgetPreferences.class.getName() + ".args.widgetId");

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.widget_session_control_preferences);
    }
}
