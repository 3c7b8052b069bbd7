/*
 * Stateless singleton that writes a Timber debug line when a Firebase sign-in task finishes. The
 * private constructor keeps INSTANCE as the only object.
 */
package app.focustimer.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import timber.log.Timber;

/**
 * Logs that a Firebase sign-in task has completed, and whether it succeeded.
 */
public final class SignInCompleteLogger implements OnCompleteListener<AuthResult> {
    public static final SignInCompleteLogger INSTANCE = new SignInCompleteLogger();

    private SignInCompleteLogger() {
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        // %b prints true or false. The task's result and exception are not logged.
        Timber.d("Sign in completed, successful: %b", task.isSuccessful());
    }
}
