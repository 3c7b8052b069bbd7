package net.garvotec.android.apps.focustimer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import java.util.Objects;

import net.garvotec.android.apps.focustimer.R;

import app.callbacks.GoogleSignInActivity;

import x3.o_2;

/**
 * Shown while no user is signed in. Its button starts sign-in through the hosting
 * GoogleSignInActivity.
 */
public class LoggedOutStateFragment extends BaseFragment {

    public static final String KEY_MESSAGE = LoggedOutStateFragment.class.getName() + ".args." + "MESSAGE";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_logged_out;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        getArguments().getString(KEY_MESSAGE);
        return root;
    }

    @OnClick
    public void onLoginButtonClicked() {
        final GoogleSignInActivity activity = (GoogleSignInActivity) getActivity();
        // Fails here when the fragment is not attached to an activity.
        Objects.requireNonNull(activity);
        final com.google.android.gms.common.api.c_2 apiClient = activity.apiClient;
        // Started from the activity rather than the fragment, so the result with request code 7010
        // is delivered to the activity.
        activity.startActivityForResult(o_2.a(apiClient.i(), apiClient.h(u3.a_2.c).Y), 7010);
    }
}
