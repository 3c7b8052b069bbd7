/*
 * Shows a modal dialog that asks for a whole number within a range given in the fragment's
 * arguments. It prefills the current value and labels the field with the bounds. While the user
 * types it enables OK only for numbers inside the range. The OK click goes to a
 * DialogClickListener built from this fragment, its arguments and the field, and a delayed
 * runnable puts focus on the field.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.callbacks.DialogClickListener;
import ui.EditTextFocusRunnable;

import net.garvotec.android.apps.focustimer.R;

public class NumberInputFragment extends DialogFragment {
    /**
     * Argument keys are prefixed with the class name so they do not collide with other extras in
     * the same Bundle.
     */
    public static final String ARG_TITLE = NumberInputFragment.class.getName() + ".args." + "TITLE";
    public static final String ARG_CURRENT_VALUE = NumberInputFragment.class.getName() + ".args." + "CURRENT_VALUE";
    public static final String ARG_RANGE_MIN = NumberInputFragment.class.getName() + ".args." + "RANGE_MIN";
    public static final String ARG_RANGE_MAX = NumberInputFragment.class.getName() + ".args." + "RANGE_MAX";
    public static final String ARG_PREFERENCE_KEY = NumberInputFragment.class.getName() + ".args." + "PREFERENCE_KEY";
    public static final String TAG = NumberInputFragment.class.getName();

    public interface ValueInputListener {
        /**
         * id tells which value was asked for, so one listener can serve several inputs.
         */
        void onValueSelected(int id, int value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The arguments must hold the title, current value and both bounds; a missing int key
        // reads as 0.
        Bundle arguments = getArguments();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_numeric_value_input_dialog, null);
        final EditText editText = view.findViewById(R.id.numberInput);
        TextView textView = view.findViewById(R.id.inputLabel);
        final int min = arguments.getInt(ARG_RANGE_MIN);
        final int max = arguments.getInt(ARG_RANGE_MAX);
        textView.setText(getContext().getString(R.string.fragment_numeric_value_input_dialog_message, min, max));
        // The prefill runs before the TextWatcher is added, so it does not trigger the range
        // check; until the first edit, OK stays in its default enabled state.
        editText.setText(Integer.toString(arguments.getInt(ARG_CURRENT_VALUE)));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(arguments.getString(ARG_TITLE));
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, arguments, editText));
        // A null listener still closes the dialog on Cancel, with no further action.
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        // Since the dialog cannot be cancelled by back or an outside touch, only OK or Cancel
        // close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The 300 ms delay gives the dialog's view time to be laid out before the runnable acts on
        // the field.
        view.postDelayed(new EditTextFocusRunnable(this, editText), 300L);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Enables the OK button only for numbers inside the allowed range
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                boolean enableButton = false;
                try {
                    // Integer.valueOf accepts a leading sign, so "-5" parses; empty text, letters
                    // or a number beyond int range throw NumberFormatException.
                    int val = Integer.valueOf(editText.getText().toString());
                    // Both bounds are inclusive: with min 1 and max 60, "1" and "60" enable OK,
                    // while "0" or "75" disable it.
                    if (val >= min && val <= max) {
                        enableButton = true;
                    }
                } catch (NumberFormatException e) {
                    // not a number, the button stays disabled
                }
                // getButton can return null before the dialog has created its buttons, so the
                // check avoids a crash on early edits.
                if (button != null) {
                    button.setEnabled(enableButton);
                }
            }
        });
        return dialog;
    }
}
