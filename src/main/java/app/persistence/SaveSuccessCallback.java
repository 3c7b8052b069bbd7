/*
 * Shared completion listener that writes one info line through Timber whenever a task completes,
 * without reading the task or its result.
 */
package app.persistence;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

public final class SaveSuccessCallback implements OnCompleteListener {
    public static final SaveSuccessCallback INSTANCE = new SaveSuccessCallback();

    @Override
    public final void onComplete(Task taskResult) {
        Timber.i("Data saved");
    }
}
