/*
 * Connects the sign-in button in the logged-out layout to onLoginButtonClicked through a debounced
 * click listener. unbind removes that listener and clears the stored view, so a second call
 * throws.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class LoggedOutStateFragment_ViewBinding implements Unbinder {

    public View signInButtonView;

    public LoggedOutStateFragment_ViewBinding(final LoggedOutStateFragment target, View source) {

        // Only a listener is bound here; no fragment field gets the view.
        View view = Utils.findRequiredView(source, R.id.fragment_timer_sign_in_button, "method 'onLoginButtonClicked'");

        signInButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onLoginButtonClicked();
            }

        });
    }

    @Override
    public void unbind() {
        // A null view means the binding was already cleared.
        if (signInButtonView == null) throw new IllegalStateException("Bindings already cleared.");
        signInButtonView.setOnClickListener(null);
        signInButtonView = null;
    }

}
