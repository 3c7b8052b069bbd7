/*
 * Shows a three-button dialog and forwards each button click to the hosting activity, which must
 * implement IfYouLikeThisAppDialogFragmentCallback. show2 adds the dialog only when no fragment
 * with the same tag is already in the manager. Each click goes through requireCallback, which
 * throws AssertionError when the activity is missing or does not implement the interface.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

public class IfYouLikeThisAppDialogFragment extends DialogFragment {

    /**
     * Used as the fragment tag by show2, so a second call while the dialog is present does
     * nothing.
     */
    private static final String TAG = IfYouLikeThisAppDialogFragment.class.getCanonicalName();

    public static void show2(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            IfYouLikeThisAppDialogFragment dialogFragment = new IfYouLikeThisAppDialogFragment();
            dialogFragment.show(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message is two strings separated by a blank line.
        String message = getString(2131689745) +
                "\n\n" + getString(2131689746);

        // The handler paired with android.R.string.ok is onRateClicked. The other two buttons go
        // to onNeutralClicked and onNegativeClicked.
        return new AlertDialog.Builder(getActivity())
                .a(2131689747)
                .b(message)
                .a(android.R.string.ok, this::onRateClicked)
                .b(2131689972, this::onNeutralClicked)
                .c(2131689973, this::onNegativeClicked)
                .b();
    }

    private void onRateClicked(DialogInterface dialog, int which) {
        ((IfYouLikeThisAppDialogFragmentCallback) requireCallback()).onRateClicked();
    }

    private void onNeutralClicked(DialogInterface dialog, int which) {
        ((IfYouLikeThisAppDialogFragmentCallback) requireCallback()).onNeutralClicked();
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        ((IfYouLikeThisAppDialogFragmentCallback) requireCallback()).onNegativeClicked();
    }

    /**
     * The return is reached only when the activity implements the callback, because
     * throwMissingCallback always throws. That makes the casts in the click handlers succeed.
     */
    private Activity requireCallback() {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof IfYouLikeThisAppDialogFragmentCallback)) {
            throwMissingCallback(activity);
        }
        return activity;
    }

    /**
     * The message names the activity's class, or the word null, for example "Calling activity
     * class X has to implement …".
     */
    private void throwMissingCallback(Activity activity) {
        throw new AssertionError("Calling activity " +
                (activity == null ? "null" : activity.getClass()) +
                " has to implement " + IfYouLikeThisAppDialogFragmentCallback.class.getCanonicalName());
    }

    public interface IfYouLikeThisAppDialogFragmentCallback {

        void onRateClicked();

        void onNeutralClicked();

        void onNegativeClicked();
    }
}
