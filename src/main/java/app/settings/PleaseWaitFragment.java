/*
 * Fragment that inflates fragment_please_wait and reports isLoggedIn as false to BaseFragment.
 */
package app.settings;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.BaseFragment;

public class PleaseWaitFragment extends BaseFragment {
    public static final int defaultValue = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_please_wait;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }
}
