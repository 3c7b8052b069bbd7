package app.callbacks;

import net.garvotec.android.apps.focustimer.R;

/**
 * The result is ignored. Success is reported through the sign-in error display.
 */
public final class SignOutCallback implements b4.i_2 {

    public final GoogleSignInActivity owner;

    public SignOutCallback(final GoogleSignInActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final b4.h_2 result) {
        final GoogleSignInActivity googleSignInActivity = this.owner;
        googleSignInActivity.showSignInError(googleSignInActivity.getString(R.string.authentication_signed_out_successfully));
    }
}
