/*
 * A Runnable that a dialog posts to bring up the keyboard for an EditText once its view is ready.
 */
package ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Posted after a dialog is shown: asks for the soft keyboard on the EditText and moves the cursor
 * to the end, so typing appends to the prefilled value. Skipped when the fragment is detached by
 * then or no input method service is available.
 */
public final class EditTextFocusRunnable implements Runnable {
    public final Fragment fragment;
    public final EditText editText;

    public EditTextFocusRunnable(Fragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void run() {
        // getActivity is null once the fragment is detached. The run then ends without touching
        // the keyboard or the selection.
        Context context = fragment.getActivity();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_IMPLICIT is a request, not a force, so the system may decide not to show
                // the keyboard.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                // The selection is set to the text length, 5 for "hello", which places the cursor
                // after the last character.
                editText.setSelection(editText.getText().length());
            }
        }
    }
}
