/*
 * Dialog that asks for an integer within an inclusive range and hands it to the target fragment.
 * newInstance stores the title, current value, bounds and a preference key resource id in the
 * arguments. onCreateDialog fills in the range text and the current value, opens the keyboard
 * after a short delay, and enables OK only while the text parses to a value within the bounds.
 * Pressing OK sends the key id and the parsed number to the fragment returned by
 * getTargetFragment, which must implement Callback.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.garvotec.android.apps.focustimer.R;

public class NumericValueInputDialogFragment extends DialogFragment {

    public static final String TAG = NumericValueInputDialogFragment.class.getCanonicalName();
    private static final String ARGS_PREFIX = NumericValueInputDialogFragment.class.getName() + ".args.";
    private static final String TITLE_ARG = ARGS_PREFIX + "TITLE";
    private static final String CURRENT_VALUE_ARG = ARGS_PREFIX + "CURRENT_VALUE";
    private static final String RANGE_MIN_ARG = ARGS_PREFIX + "RANGE_MIN";
    private static final String RANGE_MAX_ARG = ARGS_PREFIX + "RANGE_MAX";
    private static final String PREFERENCE_KEY_ARG = ARGS_PREFIX + "PREFERENCE_KEY";

    /**
     * Every input goes into the arguments bundle, which the fragment keeps across recreation.
     * rangeMin and rangeMax are both inclusive, as updateOkButton checks them.
     */
    public static NumericValueInputDialogFragment newInstance(@StringRes int preferenceKeyId, @NonNull String title, int currentValue, int rangeMin, int rangeMax) {
        Bundle args = new Bundle();
        args.putString(TITLE_ARG, title);
        args.putInt(CURRENT_VALUE_ARG, currentValue);
        args.putInt(RANGE_MIN_ARG, rangeMin);
        args.putInt(RANGE_MAX_ARG, rangeMax);
        args.putInt(PREFERENCE_KEY_ARG, preferenceKeyId);

        NumericValueInputDialogFragment fragment = new NumericValueInputDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final Bundle arguments = getArguments();


        final View content = LayoutInflater.from(getContext()).inflate(2131427431, null);
        final EditText input = (EditText) content.findViewById(R.id.input);

        final int min = arguments.getInt(RANGE_MIN_ARG);
        final int max = arguments.getInt(RANGE_MAX_ARG);

        TextView rangeView = (TextView) content.findViewById(R.id.range);

        // Shows both bounds to the user so the limits OK enforces are visible, for example min 1
        // and max 60 formatted into the range string.
        rangeView.setText(getContext().getString(
                2131689695,
                min,
                max
        ));

        // The field starts with the current value as decimal text, so 25 shows as "25".
        int currentValue = arguments.getInt(CURRENT_VALUE_ARG);
        String currentValueAsString = Integer.toString(currentValue);
        input.setText(currentValueAsString);


        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .a(arguments.getString(TITLE_ARG))
                .b(content)
                .a(android.R.string.ok, (dialogInterface, i) -> onOkClicked(arguments, input, dialogInterface, i))
                .b(android.R.string.cancel, null)
                .b();
        // Neither the back key nor a tap outside dismisses the dialog, so it closes only through
        // its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The keyboard request is posted with a 300 ms delay instead of being made at once, and
        // showKeyboard checks that the activity is still there when it runs.
        content.postDelayed(() -> showKeyboard(input), 300);

        // Only onTextChanged acts, and it recomputes the OK button state after each edit.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getButton can return null while the dialog is not yet shown, and updateOkButton
                // tolerates that.
                updateOkButton(input, min, max, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return dialog;
    }

    /**
     * A target fragment that does not implement Callback raises AssertionError. Otherwise the text
     * is parsed with Integer.valueOf and unboxed to int for onValueSelected.
     */
    private void onOkClicked(Bundle arguments, EditText input, DialogInterface dialogInterface, int i) {
        Fragment targetFragment = getTargetFragment();
        if (!(targetFragment instanceof Callback)) {
            throw new AssertionError(targetFragment.getClass() + " has to implement " + Callback.class.getName());
        }
        ((Callback) targetFragment).onValueSelected(arguments.getInt(PREFERENCE_KEY_ARG), Integer.valueOf(input.getText().toString()));
    }

    private void showKeyboard(EditText input) {
        Context context = getActivity();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                // Places the cursor after the prefilled text, so with "25" typing continues after
                // the 5.
                input.setSelection(input.getText().length());
            }
        }
    }

    /**
     * With min 5 and max 90, "45" enables OK. "95" disables it. Empty text, "-", or "99999999999",
     * which overflows int, throw NumberFormatException and also disable it.
     */
    private void updateOkButton(EditText input, int min, int max, Button okButton) {
        String inputText = input.getText().toString();
        boolean isEnabled = false;
        try {
            int value = Integer.valueOf(inputText);
            if (value >= min && value <= max) {
                isEnabled = true;
            }
        } catch (NumberFormatException e) {
            isEnabled = false;
        }
        if (okButton != null) {
            okButton.setEnabled(isEnabled);
        }
    }

    /**
     * Receives the preference key resource id given to newInstance, not a key string, together
     * with the chosen value.
     */
    public interface Callback {

        void onValueSelected(int preferenceKey, int value);
    }

}
