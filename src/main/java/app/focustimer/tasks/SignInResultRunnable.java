/*
 * Binds a GoogleSignInActivity and a GoogleSignInResult in final fields, so the hand-off can be
 * deferred, for example by posting it to a Handler. Each run calls handleSignInResult with the
 * same result and false.
 */
package app.focustimer.tasks;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import app.callbacks.GoogleSignInActivity;

/**
 * Hands a sign-in result that came back from the sign-in screen to its activity.
 */
public final class SignInResultRunnable implements Runnable {
    public final GoogleSignInActivity activity;
    public final GoogleSignInResult result;

    public SignInResultRunnable(GoogleSignInActivity activity, GoogleSignInResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.handleSignInResult(result, false);
    }
}
