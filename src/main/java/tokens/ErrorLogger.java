/*
 * Stateless failure listener shared through INSTANCE; the private constructor keeps it to that one
 * object.
 */
package tokens;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import timber.log.Timber;

/**
 * Logs a failed token request; nothing else is done with the failure.
 */
public final class ErrorLogger implements OnFailureListener {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // The exception goes to Timber with its stack trace; the fixed message is the same for
        // every failure.
        Timber.e(e, "Unable to get the installation token");
    }
}
