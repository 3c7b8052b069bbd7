/*
 * Receives the result of a silent Google sign-in attempt and passes it to the owning activity's
 * handleSignInResult with the flag set to true. It logs first and adds no handling of its own.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import timber.log.Timber;

public final class SilentSignInCallback implements ResultCallback<Result> {

    public final GoogleSignInActivity owner;

    public SilentSignInCallback(final GoogleSignInActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(@NonNull final Result result) {
        final GoogleSignInActivity googleSignInActivity = this.owner;
        // The cast throws ClassCastException if any other Result type arrives.
        final GoogleSignInResult signInResult = (GoogleSignInResult)result;
        Timber.d("Silent sign in performed.");
        googleSignInActivity.handleSignInResult(signInResult, true);
    }
}
