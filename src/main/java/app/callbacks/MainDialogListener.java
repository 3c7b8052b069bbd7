/*
 * Dialog button listener shared by three dialogs, with kind fixed by the constructor. Kind 0 opens
 * a feedback email from MainActivity, kind 1 tells the YouMayAlsoLike listener to remind later,
 * and the default branch (kind 2) clears the tag filter. The clicked button index is not used.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.focustimer.core.EditionManager;
import app.dialogs.YouMayAlsoLikeDialogFragment;
import timber.log.Timber;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagFilterDialogFragment;

public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public MainDialogListener(final YouMayAlsoLikeDialogFragment target) {
        this.kind = 1;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                // The edition is read from the EditionManager singleton at click time. A PREMIUM
                // edition adds a suffix to the recipient's local part and " [PREMIUM]" to the
                // subject. The chooser lets the user pick any app that handles ACTION_SEND.
                boolean isPremium = EditionManager.getInstance(activity).edition == EditionManager.Edition.PREMIUM;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{new StringBuilder().append("feedback").append(isPremium ? "+premium" : "")
                                .append("@mail.example").toString()});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        new StringBuilder().append(activity.getString(R.string.app_name)).append(" Feedback")
                                .append(isPremium ? " [PREMIUM]" : "").toString());
                intent.putExtra(Intent.EXTRA_TEXT, "");
                activity.startActivity(Intent.createChooser(intent, "Email feedback"));
                return;
            }
            case 1: {
                YouMayAlsoLikeDialogFragment fragment = (YouMayAlsoLikeDialogFragment) this.target;
                ((YouMayAlsoLikeDialogFragment.YouMayAlsoLikeListener) fragment.requireListenerActivity()).onRemindLater();
                return;
            }
            default: {
                Fragment fragment = (TagFilterDialogFragment) this.target;
                // The receiver is looked up the same way as in the tag-edit dialog, target
                // fragment first and then the activity. Here, though, a receiver without
                // TagFilterListener is only logged at debug level and the click is dropped; with
                // no target and no activity it returns without logging.
                Object targetFragment = fragment.getTargetFragment();
                if (targetFragment != null) {
                    if (!(targetFragment instanceof TagFilterDialogFragment.TagFilterListener)) {
                        Timber.d(String.valueOf(targetFragment.getClass()) + " has to implement "
                                + TagFilterDialogFragment.TagFilterListener.class.getName());
                        return;
                    }
                } else {
                    targetFragment = fragment.getActivity();
                    if (!(targetFragment instanceof TagFilterDialogFragment.TagFilterListener)) {
                        if (targetFragment != null) {
                            Timber.d(String.valueOf(targetFragment.getClass()) + " has to implement "
                                    + TagFilterDialogFragment.TagFilterListener.class.getName());
                        }
                        return;
                    }
                }
                ((TagFilterDialogFragment.TagFilterListener) targetFragment).onClearFilter();
                return;
            }
        }
    }

    public MainDialogListener(TagFilterDialogFragment fragment) {
        kind = 2;
        target = fragment;
    }

    public MainDialogListener(MainActivity activity) {
        kind = 0;
        target = activity;
    }
}
