/*
 * Dialog for choosing a percentage with a discrete seek bar. The label next to the bar shows the
 * progress with a % suffix, the bar starts at the value from the arguments, and the title comes
 * from the arguments. On OK the key and the bar's current progress go to the target fragment if it
 * implements ValueCallback, or else to the activity if it does. When neither implements
 * ValueCallback, OK only closes the dialog. Back and outside taps are disabled, so only OK or
 * Cancel close it.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.garvotec.android.apps.focustimer.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PercentPickerDialog extends DialogFragment {

    public static final String TAG = PercentPickerDialog.class.getCanonicalName();

    private static final String ARGS_PREFIX = PercentPickerDialog.class.getName() + ".args.";
    /**
     * Public, unlike the other argument keys.
     */
    public static final String KEY_ARG = ARGS_PREFIX + "KEY";
    private static final String VALUE_ARG = ARGS_PREFIX + "VALUE";
    private static final String TITLE_ARG = ARGS_PREFIX + "TITLE";

    /**
     * The title is stored with toString, so any styling in the CharSequence is dropped, and a null
     * title would throw NullPointerException here.
     */
    public static PercentPickerDialog newInstance(String key, int value, CharSequence title) {
        Bundle args = new Bundle();
        args.putString(KEY_ARG, key);
        args.putInt(VALUE_ARG, value);
        args.putString(TITLE_ARG, title.toString());

        PercentPickerDialog fragment = new PercentPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);


        View view = LayoutInflater.from(getActivity()).inflate(2131427476, null);
        final TextView valueLabel = view.findViewById(R.id.value_label);
        final DiscreteSeekBar seekBar = view.findViewById(R.id.seekbar);
        // Attached before the setProgress call below, so any change notification from that call
        // also reaches the label. A progress of 40 is shown as "40%".
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                valueLabel.setText(value + "%");
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        // Sets the starting position from the value passed to newInstance.
        seekBar.setProgress(getArguments().getInt(VALUE_ARG));

        String title = getArguments().getString(TITLE_ARG);
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(title);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> onOkClicked(seekBar, dialogInterface, which))
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Reads the progress at click time, so it delivers the value the user left the bar at, not the
     * starting value. The target fragment takes precedence over the activity.
     */
    private void onOkClicked(DiscreteSeekBar seekBar, DialogInterface dialogInterface, int which) {
        Fragment callback = getTargetFragment();
        if (callback != null && callback instanceof ValueCallback) {
            ((ValueCallback) callback).onValueChanged(
                    getArguments().getString(KEY_ARG),
                    seekBar.getProgress());
        } else {
            // try activity callback
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof ValueCallback) {
                ((ValueCallback) activity).onValueChanged(
                        getArguments().getString(KEY_ARG),
                        seekBar.getProgress());
            }
        }
    }

    /**
     * Receives the string key passed to newInstance, so one receiver can tell several pickers
     * apart.
     */
    public interface ValueCallback {

        void onValueChanged(String key, int value);
    }
}
