/*
 * Handles the positive button for two dialogs, with the branch fixed by the constructor overload.
 * For the "you may also like" dialog it asks the activity to rate the app. For the working block
 * dialog it writes the spinner's session type into the session. It then passes the session and its
 * tags to the target fragment, or to the activity when the target is not a listener.
 */
package app.dialogs;

import android.content.DialogInterface;

import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;
import net.garvotec.android.apps.focustimer.model.SessionType;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 for the "you may also like" dialog, 1 for the working block dialog; onClick casts owner to
     * match.
     */
    public final int kind;
    public final Object owner;

    public PositiveClickListener(YouMayAlsoLikeDialogFragment owner) {
        this.kind = 0;
        this.owner = owner;
    }

    public PositiveClickListener(WorkingBlockDetailDialogFragment owner) {
        this.kind = 1;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                YouMayAlsoLikeDialogFragment fragment = (YouMayAlsoLikeDialogFragment) this.owner;
                ((YouMayAlsoLikeDialogFragment.YouMayAlsoLikeListener) fragment.requireListenerActivity()).onRateApp();
                return;
            }
            default: {
                WorkingBlockDetailDialogFragment fragment = (WorkingBlockDetailDialogFragment) this.owner;
                Object targetFragment = fragment.getTargetFragment();
                // The spinner position is used as an index into SessionType.values(), so the
                // spinner's items must follow the enum's declaration order. The session is changed
                // before any listener is found, so it keeps the new type even when the update is
                // dropped.
                fragment.session.setSessionTypeEx(SessionType.values()[fragment.mSessionTypeSpinner.getSelectedItemPosition()]);
                if (!(targetFragment instanceof WorkingBlockDetailDialogFragment.OnSessionChangedListener)) {
                    if (!(fragment.getActivity() instanceof WorkingBlockDetailDialogFragment.OnSessionChangedListener)) {
                        // Neither target nor activity listens, so no update is sent.
                        return;
                    }
                    targetFragment = fragment.getActivity();
                }
                ((WorkingBlockDetailDialogFragment.OnSessionChangedListener) targetFragment)
                        .onSessionUpdated(fragment.session, fragment.tags);
                return;
            }
        }
    }
}
