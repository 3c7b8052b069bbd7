/*
 * Wraps a call back into SoundChoiceDialogFragment as a Runnable so it can be posted with the view
 * it was created for.
 */
package tasks;

import android.view.View;

import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;

/**
 * Posted after the sound dialog resumes: refreshes the permission note and the add button for the
 * permission as it is now.
 */
public final class PermissionsNoteCheckTask implements Runnable {
    public final SoundChoiceDialogFragment fragment;
    public final View view;

    public PermissionsNoteCheckTask(SoundChoiceDialogFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        // Both references are held until run, so the fragment and view stay reachable while the
        // task waits in the queue.
        fragment.updatePermissionsNote(view);
    }
}
