/*
 * Supplies BaseFragment with a fixed layout resource and refuses demo data. newInstance creates it
 * with an empty argument bundle.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.os.Bundle;

public class PleaseWaitFragment extends BaseFragment {

    public static PleaseWaitFragment newInstance() {
        Bundle args = new Bundle();

        PleaseWaitFragment fragment = new PleaseWaitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return 2131427434;
    }

    @Override
    public boolean isDemoDataAllowed() {
        return false;
    }
}
