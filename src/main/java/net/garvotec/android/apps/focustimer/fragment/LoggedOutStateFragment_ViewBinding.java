package net.garvotec.android.apps.focustimer.fragment;

import android.view.View;

import butterknife.Unbinder;

import net.garvotec.android.apps.focustimer.R;

import m2.b_2;
import m2.c_2;

/**
 * Binds only the sign-in button, whose clicks call onLoginButtonClicked, and keeps the view in
 * signInButtonView.
 */
public class LoggedOutStateFragment_ViewBinding implements Unbinder {

    public View signInButtonView;

    public LoggedOutStateFragment_ViewBinding(final LoggedOutStateFragment source, View view) {

        View view1 = c_2.b(view, R.id.fragment_timer_sign_in_button, "method 'onLoginButtonClicked'");

        signInButtonView = view1;
        view1.setOnClickListener(new b_2() {

            @Override
            public void a(View view) {
                source.onLoginButtonClicked();
            }

        });
    }

}
