/*
 * Builds an AlertDialog whose only content is a title and an indeterminate ProgressBar, with no
 * buttons.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.garvotec.android.apps.focustimer.R;

/**
 * A progress dialog shown while a form is being sent.
 */
public class SubmittingDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back presses and outside taps don't close it, and the code that shows
        // it has to dismiss it.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_submitting_title)
                .setView(new ProgressBar(requireContext()))
                .create();
    }
}
