package app.callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ResultCallback;

import timber.log.Timber;

public final class SilentSignInCallback implements ResultCallback<GoogleSignInResult> {

    public final GoogleSignInActivity owner;

    public SilentSignInCallback(final GoogleSignInActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(@NonNull final GoogleSignInResult result) {
        final GoogleSignInActivity googleSignInActivity = this.owner;
        final GoogleSignInResult signInResult = result;
        Timber.d("Silent sign in performed.");
        googleSignInActivity.handleSignInResult(signInResult, true);
    }
}
