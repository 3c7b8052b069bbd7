/*
 * When a sign-out request completes, shows the signed-out message through the owning activity's
 * showSignInError.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import net.garvotec.android.apps.focustimer.R;

public final class SignOutCallback implements ResultCallback<Status> {

    public final GoogleSignInActivity owner;

    public SignOutCallback(final GoogleSignInActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(@NonNull final Status result) {
        final GoogleSignInActivity googleSignInActivity = this.owner;
        googleSignInActivity.showSignInError(googleSignInActivity.getString(R.string.authentication_signed_out_successfully));
    }
}
