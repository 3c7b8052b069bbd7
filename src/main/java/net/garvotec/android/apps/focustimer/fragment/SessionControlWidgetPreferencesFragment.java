/*
 * Preference fragment for a widget. newInstance stores the widget id in the arguments, and the
 * overridden b passes a fixed resource id to b.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.os.Bundle;

public class SessionControlWidgetPreferencesFragment extends BasePreferenceCompatFragment {

    /**
     * Prefixing argument keys with the fully qualified class name keeps them distinct from keys
     * other classes put in the same bundle.
     */
    private static final String ARGS_PREFIX = SessionControlWidgetPreferencesFragment.class.getName() + ".args.";

    private static final String WIDGET_ID_ARG = ARGS_PREFIX + "widgetId";

    public static SessionControlWidgetPreferencesFragment newInstance(int widgetId) {
        Bundle args = new Bundle();
        args.putInt(WIDGET_ID_ARG, widgetId);

        SessionControlWidgetPreferencesFragment fragment = new SessionControlWidgetPreferencesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void b(Bundle savedInstanceState, String rootKey) {
        b(2131886083);
    }
}
