/*
 * Shows a three-button dialog that invites the user to rate the app, and sends each choice to the
 * hosting activity. OK goes through PositiveClickListener to onRateApp. The negative button goes
 * through DialogClickDispatcher to onDontShowAgain, and the neutral button is handled by
 * MainDialogListener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.callbacks.MainDialogListener;

import net.garvotec.android.apps.focustimer.R;

public class YouMayAlsoLikeDialogFragment extends DialogFragment {
    public static final String TAG = YouMayAlsoLikeDialogFragment.class.getName();

    /**
     * Both click listeners call this, so a host activity that is missing or does not implement
     * YouMayAlsoLikeListener fails with an AssertionError naming its class instead of a bare
     * ClassCastException.
     */
    public final Activity requireListenerActivity() {
        Activity activity = getActivity();
        if (activity == null || !(activity instanceof YouMayAlsoLikeListener)) {
            throw new AssertionError("Calling activity " + (activity == null ? "null" : (Object) activity.getClass()) + " has to implement " + YouMayAlsoLikeListener.class.getCanonicalName());
        }
        return activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The two message strings are joined by a blank line to form two paragraphs.
        String message = getString(R.string.if_you_like_text_1) + "\n\n" + getString(R.string.if_you_like_text_2);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.if_you_like_this_app_title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new PositiveClickListener(this));
        builder.setNegativeButton(R.string.you_may_also_like_dont_show_again, new DialogClickDispatcher(this));
        builder.setNeutralButton(R.string.you_may_also_like_remind_me_later, new MainDialogListener(this));
        return builder.create();
    }

    /**
     * The hosting activity implements this to receive the user's choice from the three buttons.
     */
    public interface YouMayAlsoLikeListener {
        void onDontShowAgain();

        void onRateApp();

        void onRemindLater();
    }
}
