/*
 * Shared failure listener for Play services tasks that logs the exception at warning level through
 * Timber and does nothing else.
 */
package app.persistence;

import com.google.android.gms.tasks.OnFailureListener;

import timber.log.Timber;

public final class SaveFailureCallback implements OnFailureListener {
    public static final SaveFailureCallback INSTANCE = new SaveFailureCallback();

    @Override
    public final void onFailure(Exception exception) {
        Timber.w(exception, "Failed to save data");
    }
}
