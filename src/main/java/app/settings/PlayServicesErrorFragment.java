/*
 * Fragment that inflates fragment_play_services_error and reports isLoggedIn as false to
 * BaseFragment.
 */
package app.settings;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.BaseFragment;

public class PlayServicesErrorFragment extends BaseFragment {
    public static final int defaultValue = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_play_services_error;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }
}
