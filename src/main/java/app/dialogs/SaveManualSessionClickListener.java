/*
 * Builds a finished Session from the start and end pickers of the manual-log dialog when its
 * confirm button is clicked, and hands it to the dialog's target fragment. The target must
 * implement SessionCallback, or the click throws before any session is created.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import java.util.UUID;

import net.garvotec.android.apps.focustimer.fragment.dialog.ManuallyLogDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;

public final class SaveManualSessionClickListener implements DialogInterface.OnClickListener {
    public final ManuallyLogDialogFragment fragment;

    public SaveManualSessionClickListener(ManuallyLogDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Fragment targetFragment = fragment.getTargetFragment();
        if (!(targetFragment instanceof ManuallyLogDialogFragment.SessionCallback)) {
            // The message names the target's class, or "null" when no target is set, so the wiring
            // error is easy to trace.
            throw new UnsupportedOperationException(new StringBuilder("Target fragment ")
                    .append(targetFragment != null ? targetFragment.getClass().getName() : "null")
                    .append(" has to implement ").append(ManuallyLogDialogFragment.SessionCallback.class.getName()).toString());
        }
        Session session = new Session();
        // Each confirmed click gets a fresh random UUID, so clicking twice yields two distinct
        // sessions.
        session.setUuid(UUID.randomUUID().toString());
        // Start and end are stored as epoch milliseconds from the pickers' dates, exactly as
        // picked.
        session.setStartedAt(fragment.mDateAndTimePickerStart.getDate().getTime());
        session.setFinishedAt(fragment.mDateTimePickerEnd.getDate().getTime());
        session.setState(SessionState.FINISHED);
        ((ManuallyLogDialogFragment.SessionCallback) targetFragment).onSessionConfirmed(session);
    }
}
