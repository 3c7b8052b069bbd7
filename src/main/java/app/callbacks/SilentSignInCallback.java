package app.callbacks;

public final class SilentSignInCallback implements b4.i_2 {

    public final GoogleSignInActivity owner;

    public SilentSignInCallback(final GoogleSignInActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final b4.h_2 result) {
        final GoogleSignInActivity googleSignInActivity = this.owner;
        // The cast throws ClassCastException if the result is of any other type.
        final w3.c_2 signInResult = (w3.c_2)result;
        df.a_2.a("Silent sign in performed.");
        googleSignInActivity.handleSignInResult(signInResult, true);
    }
}
