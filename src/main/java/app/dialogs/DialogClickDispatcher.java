/*
 * Routes the negative-button click of three dialog fragments to each dialog's own listener,
 * choosing the branch from the constructor overload used. The "you may also like" dialog tells its
 * activity not to show it again. The sound picker reads the checked radio button's tags and hands
 * them to its target fragment. The working block dialog asks its target fragment, or failing that
 * its activity, to delete its session.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructors: 0 for the "you may also like" dialog, 1 for the sound picker
     * and 2 for the working block dialog; onClick casts owner according to this value.
     */
    public final int kind;
    public final Object owner;

    public DialogClickDispatcher(YouMayAlsoLikeDialogFragment owner) {
        this.kind = 0;
        this.owner = owner;
    }

    public DialogClickDispatcher(WorkingBlockDetailDialogFragment owner) {
        this.kind = 2;
        this.owner = owner;
    }

    public DialogClickDispatcher(SoundChoiceDialogFragment owner) {
        this.kind = 1;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The kind fixed at construction decides the cast of owner, so kind and owner's type
        // always agree.
        switch (this.kind) {
            case 0: {
                YouMayAlsoLikeDialogFragment fragment = (YouMayAlsoLikeDialogFragment) this.owner;
                ((YouMayAlsoLikeDialogFragment.YouMayAlsoLikeListener) fragment.requireListenerActivity()).onDontShowAgain();
                return;
            }
            case 1: {
                SoundChoiceDialogFragment fragment = (SoundChoiceDialogFragment) this.owner;
                RadioGroup radioGroup = fragment.radioGroup;
                // Each radio button carries its sound value and custom sound path as view tags, so
                // the checked button alone gives both values.
                RadioButton button = (AppCompatRadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                String value = (String) button.getTag(R.id.sound_picker_dialog_tag_value);
                String customSoundPath = (String) button.getTag(R.id.sound_picker_dialog_tag_custom_sound_path);
                Fragment targetFragment = fragment.getTargetFragment();
                // A target that is not a SoundSelectionListener is a wiring error and fails loudly
                // rather than dropping the choice.
                if (!(targetFragment instanceof SoundChoiceDialogFragment.SoundSelectionListener)) {
                    throw new AssertionError(String.valueOf(targetFragment.getClass()) + " has to implement "
                            + SoundChoiceDialogFragment.SoundSelectionListener.class.getName());
                }
                ((SoundChoiceDialogFragment.SoundSelectionListener) targetFragment)
                        .onSoundSelected(fragment.getTargetRequestCode(), value, customSoundPath);
                return;
            }
            // Reached for kind 2, the working block dialog.
            default: {
                WorkingBlockDetailDialogFragment fragment = (WorkingBlockDetailDialogFragment) this.owner;
                Object targetFragment = fragment.getTargetFragment();
                // Fall back to the hosting activity when the target fragment is not a listener
                if (targetFragment == null || !(targetFragment instanceof WorkingBlockDetailDialogFragment.OnSessionChangedListener)) {
                    if (!(fragment.getActivity() instanceof WorkingBlockDetailDialogFragment.OnSessionChangedListener)) {
                        // With neither a listening target nor a listening activity, the delete
                        // click is dropped silently.
                        return;
                    }
                    targetFragment = fragment.getActivity();
                }
                ((WorkingBlockDetailDialogFragment.OnSessionChangedListener) targetFragment).onDeleteRequested(fragment.session);
                return;
            }
        }
    }
}
