/*
 * Shows a message given at creation and offers a button that starts Google sign-in. newInstance
 * stores the message in the arguments, and onCreateView puts it into the layout's text view.
 * Pressing the button asks the host GoogleSignInActivity to launch the sign-in screen, so the
 * result goes to that activity.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.OnClick;

import java.util.Objects;

import net.garvotec.android.apps.focustimer.R;

import app.callbacks.GoogleSignInActivity;

import com.google.android.gms.auth.api.Auth;

public class LoggedOutStateFragment extends BaseFragment {

    public static final String KEY_MESSAGE = LoggedOutStateFragment.class.getName() + ".args." + "MESSAGE";

    /**
     * The fragment must be created through this method, since onCreateView reads the message from
     * the arguments and has no fallback.
     */
    public static LoggedOutStateFragment newInstance(String message) {
        final Bundle args = new Bundle();
        args.putCharSequence(KEY_MESSAGE, message);
        LoggedOutStateFragment fragment = new LoggedOutStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_logged_out;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) root.findViewById(R.id.fragment_logged_out_message)).setText(getArguments().getCharSequence(KEY_MESSAGE));
        return root;
    }

    @OnClick
    public void onLoginButtonClicked() {
        final GoogleSignInActivity activity = (GoogleSignInActivity) getActivity();
        Objects.requireNonNull(activity);
        // The result returns to the activity's onActivityResult under request code 7010; the
        // activity must be a GoogleSignInActivity whose apiClient is ready.
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(activity.apiClient), 7010);
    }
}
