/*
 * Supplies BaseFragment with a fixed layout resource and reports demo data as not allowed.
 * newInstance attaches an empty argument bundle.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.os.Bundle;

public class PlayServicesErrorFragment extends BaseFragment {

    public static PlayServicesErrorFragment newInstance() {
        Bundle args = new Bundle();

        PlayServicesErrorFragment fragment = new PlayServicesErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return 2131427433;
    }

    @Override
    public boolean isDemoDataAllowed() {
        return false;
    }

}
