/*
 * Stateless singleton failure listener that hands the sign-in exception to Timber at error level,
 * so its stack trace is logged with the message.
 */
package app.focustimer.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import timber.log.Timber;

/**
 * Logs why a Firebase sign-in task failed.
 */
public final class SignInFailureLogger implements OnFailureListener {
    public static final SignInFailureLogger INSTANCE = new SignInFailureLogger();

    private SignInFailureLogger() {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Timber.e(e, "Sign in failed");
    }
}
