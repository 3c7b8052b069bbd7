/*
 * Calls the tag edit fragment's updateOkButtonState when its AlertDialog is shown, using the
 * fragment and dialog given at construction.
 */
package dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.garvotec.android.apps.focustimer.fragment.dialog.TagEditDialogFragment;

/**
 * Sets the OK button of the tag edit dialog once the dialog is shown (its buttons exist only
 * then).
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final TagEditDialogFragment fragment;
    public final AlertDialog dialog;

    public DialogShowListener(final TagEditDialogFragment fragment, final AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // The AlertDialog held since construction is passed, not the dialogInterface argument.
        fragment.updateOkButtonState(dialog);
    }
}
