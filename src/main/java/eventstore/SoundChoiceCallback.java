/*
 * Starts MaterialFilePicker from the sound choice dialog fragment once EditionManager calls
 * onAllowed. Starting it with withSupportFragment delivers the result to that fragment. Changing
 * 1475 here changes the request code that onActivityResult receives.
 */
package eventstore;

import app.focustimer.core.EditionManager;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;

/**
 * Runs once the edition allows custom sounds: opens the file picker for the sound dialog. The
 * chosen path comes back to SoundChoiceDialogFragment.onActivityResult with request code 1475.
 */
public final class SoundChoiceCallback implements EditionManager.Callback {
    public final SoundChoiceDialogFragment fragment;

    public SoundChoiceCallback(SoundChoiceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAllowed() {
        new MaterialFilePicker()
                .withSupportFragment(fragment)
                .withRequestCode(1475)
                .start();
    }
}
