/*
 * Dialog button listener shared by five unrelated dialogs. The constructor overload fixes kind,
 * and kind decides how owner and payload are cast in onClick: 0 is the export paid check, 1
 * deletes an invalid record, 2 stops the running session, 3 returns a percent value, and the
 * default branch (kind 4) saves a tag. The button index n is ignored in every case, so any button
 * this is attached to triggers the same action.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.UUID;

import app.focustimer.core.EditionManager;
import app.eventstore.ContextualAction;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.activity.InvalidRecordsFixingActivity;
import net.garvotec.android.apps.focustimer.fragment.SessionTagsLoadCallback;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.PercentPickerDialog;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagEditDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (kind) {
            // The selected indices are wrapped in a ContextualAction, and
            // EditionManager.checkPaidVersion decides against the STANDARD edition whether that
            // action runs.
            case 0: {
                ExportDataActivity activity = (ExportDataActivity) this.owner;
                int[] selection = (int[]) this.payload;
                EditionManager.checkPaidVersion(activity, 147, EditionManager.Edition.STANDARD, new ContextualAction(activity, selection), false);
                return;
            }
            case 1: {
                InvalidRecordsFixingActivity activity = (InvalidRecordsFixingActivity) this.owner;
                Session session = (Session) this.payload;
                // The list is hidden and the progress bar shown before the delete, so the screen
                // is in a loading state while the child keyed by the session's UUID is removed
                // under sessionsRef.
                activity.mListView.setVisibility(View.INVISIBLE);
                activity.mProgressBar.setVisibility(View.VISIBLE);
                String uuid = session.getUuid();
                activity.sessionsRef.child(uuid).removeValue();
                return;
            }
            case 2: {
                SessionTagsLoadCallback callback = (SessionTagsLoadCallback) this.owner;
                Context context = (Context) this.payload;
                TimerFragment timerFragment = callback.fragment;
                // The stop intent carries the timer fragment's user id together with the current
                // session's UUID, type, start time and deadline, and SessionState.FINISHED, so the
                // service receives the session shown on screen.
                Intent intent = FocusPeriodFinishService.createStopSessionIntent(context, timerFragment.userId, timerFragment.currentSession.getUuid(),
                        callback.fragment.currentSession.getSessionTypeEx(), SessionState.FINISHED,
                        callback.fragment.currentSession.getStartedAt(), callback.fragment.currentSession.getDeadline(), true);
                // Android O and newer need a foreground service start
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                return;
            }
            case 3: {
                Fragment fragment = (PercentPickerDialog) this.owner;
                DiscreteSeekBar seekBar = (DiscreteSeekBar) this.payload;
                Object targetFragment = fragment.getTargetFragment();
                // The picked value goes to the target fragment if it implements ValueCallback,
                // otherwise to the hosting activity if that does; when neither does, the value is
                // dropped without any message. The callback also receives the string argument
                // stored under KEY_ARG.
                if (targetFragment == null || !(targetFragment instanceof PercentPickerDialog.ValueCallback)) {
                    targetFragment = fragment.getActivity();
                    if (targetFragment == null || !(targetFragment instanceof PercentPickerDialog.ValueCallback)) {
                        return;
                    }
                }
                ((PercentPickerDialog.ValueCallback) targetFragment).onValueChanged(
                        fragment.getArguments().getString(PercentPickerDialog.KEY_ARG), seekBar.getProgress());
                return;
            }
            default: {
                TagEditDialogFragment fragment = (TagEditDialogFragment) this.owner;
                Tag originalTag = (Tag) this.payload;
                // A fresh Tag is built instead of changing originalTag. A new tag gets a random
                // UUID and an edited one keeps the original's UUID. The label and color come from
                // the dialog's current input.
                Tag tag = new Tag();
                boolean isNewTag = fragment.isNewTag();
                tag.setUuid(isNewTag ? UUID.randomUUID().toString() : originalTag.getUuid());
                tag.setLabel(fragment.mTagNameTextView.getText().toString());
                tag.setColor(fragment.selectedColor);
                Object targetFragment = fragment.getTargetFragment();
                // The receiver is the target fragment if one is set, otherwise the activity.
                // Unlike the percent picker, a receiver that lacks TagEditListener throws
                // AssertionError instead of being skipped.
                if (targetFragment != null) {
                    if (!(targetFragment instanceof TagEditDialogFragment.TagEditListener)) {
                        throw new AssertionError(String.valueOf(targetFragment.getClass()) + " has to implement "
                                + TagEditDialogFragment.TagEditListener.class.getName());
                    }
                    if (isNewTag) {
                        ((TagEditDialogFragment.TagEditListener) targetFragment).onTagAdded(fragment.getTargetRequestCode(), tag);
                        return;
                    }
                } else {
                    targetFragment = fragment.getActivity();
                    if (!(targetFragment instanceof TagEditDialogFragment.TagEditListener)) {
                        throw new AssertionError(String.valueOf(targetFragment.getClass()) + " has to implement "
                                + TagEditDialogFragment.TagEditListener.class.getName());
                    }
                    if (isNewTag) {
                        ((TagEditDialogFragment.TagEditListener) targetFragment).onTagAdded(fragment.getTargetRequestCode(), tag);
                        return;
                    }
                }
                ((TagEditDialogFragment.TagEditListener) targetFragment).onTagEdited(fragment.getTargetRequestCode(), tag);
                return;
            }
        }
    }

    public DialogActionListener(PercentPickerDialog owner, DiscreteSeekBar payload) {
        kind = 3;
        this.owner = owner;
        this.payload = payload;
    }

    public DialogActionListener(ExportDataActivity owner, int[] payload) {
        kind = 0;
        this.owner = owner;
        this.payload = payload;
    }

    public DialogActionListener(InvalidRecordsFixingActivity owner, Session payload) {
        kind = 1;
        this.owner = owner;
        this.payload = payload;
    }

    public DialogActionListener(TagEditDialogFragment owner, Tag payload) {
        kind = 4;
        this.owner = owner;
        this.payload = payload;
    }

    public DialogActionListener(SessionTagsLoadCallback owner, Context payload) {
        kind = 2;
        this.owner = owner;
        this.payload = payload;
    }
}
