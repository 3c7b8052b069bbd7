/*
 * Builds the dialog for logging a session by hand, with start and end date-time pickers and a
 * message line that shows either the session length or an error. If newInstance received both
 * times, the pickers show them. Otherwise the end is the current time rounded down to five
 * minutes, and the start is earlier by the focused-time length preference. After the pickers are
 * set, updateDurationLabel fills the message. OK goes to SaveManualSessionClickListener, and
 * picker changes go to DelegatingAction and ContextualAction, which get the fragment and the built
 * dialog. The dialog itself is marked non-cancelable, both for back presses and for touches
 * outside it.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.DialogFragment;

import app.eventstore.ContextualAction;
import app.eventstore.DelegatingAction;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import app.dialogs.SaveManualSessionClickListener;

import java.util.Calendar;
import java.util.Date;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Session;

import app.focustimer.core.PreferencesHelper;

public class ManuallyLogDialogFragment extends DialogFragment {

    /**
     * Both argument keys carry the class name as a prefix, so they cannot clash with keys from
     * other classes sharing a bundle.
     */
    public static final String START_TIME_KEY = ManuallyLogDialogFragment.class.getName() + ".args." + "START_TIME";

    public static final String END_TIME_KEY = ManuallyLogDialogFragment.class.getName() + ".args." + "END_TIME";

    public static final String CLASS_NAME = ManuallyLogDialogFragment.class.getName();

    @BindView(R.id.fragment_manually_log_time_message_icon)
    public ImageView mMessageIconImageView;

    @BindView(R.id.fragment_manually_log_time_message)
    public TextView mMessageTextView;

    @BindView(R.id.fragment_manually_log_date_start)
    public SingleDateAndTimePicker mDateAndTimePickerStart;

    @BindView(R.id.fragment_manually_log_date_end)
    public SingleDateAndTimePicker mDateTimePickerEnd;

    /**
     * A null time is left out of the bundle, and onCreateDialog uses the given times only when
     * both keys exist, so passing one time alone gives the default range.
     */
    public static ManuallyLogDialogFragment newInstance(Long start, Long end) {
        Bundle args = new Bundle();
        if (start != null) {
            args.putLong(START_TIME_KEY, start);
        }
        if (end != null) {
            args.putLong(END_TIME_KEY, end);
        }
        ManuallyLogDialogFragment fragment = new ManuallyLogDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ViewGroup dialogLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_manually_log_time, null);
        ButterKnife.bind(this, dialogLayout);

        Bundle arguments = getArguments();

        final Calendar endCal;
        Calendar startCal;
        // Only this path sets a one-minute picker step, so stored times that are not on
        // five-minute marks can still be shown.
        if (arguments.containsKey(START_TIME_KEY) && arguments.containsKey(END_TIME_KEY)) {
            endCal = Calendar.getInstance();
            endCal.setTimeInMillis(arguments.getLong(END_TIME_KEY));
            startCal = Calendar.getInstance();
            startCal.setTimeInMillis(arguments.getLong(START_TIME_KEY));
            mDateAndTimePickerStart.setStepMinutes(1);
            mDateTimePickerEnd.setStepMinutes(1);
        } else {
            // current time
            long currentTime = System.currentTimeMillis();
            // rounding it down to a multiple of five minutes
            currentTime = currentTime / 300000L * 300000L;
            // 300000 ms is five minutes, and long division drops the remainder: 10:07:42.500
            // becomes 10:05:00.000, which is the end time.
            endCal = Calendar.getInstance();
            endCal.setTimeInMillis(currentTime);
            // The start is a clone, so shifting it back leaves endCal unchanged.
            startCal = (Calendar) endCal.clone();
            long defaultDurationMins = PreferencesHelper
                    .getIntPreference(getContext(), R.string.preferences_key_focused_time_length);
            // The preference is in minutes and 60000 turns it into milliseconds, negated to go
            // back in time: 25 gives -1,500,000 ms, so an end of 10:05 gets a start of 09:40.
            startCal.add(Calendar.MILLISECOND, (int) -(defaultDurationMins * 60000L));
        }
        mDateAndTimePickerStart.selectDate(startCal);
        mDateTimePickerEnd.selectDate(endCal);

        // Dates are read back from the pickers rather than the Calendars, so the label matches
        // what is shown; no button is passed because the dialog is not built yet, so only the icon
        // and text change.
        updateDurationLabel(mMessageIconImageView, mMessageTextView,
                mDateAndTimePickerStart.getDate(), mDateTimePickerEnd.getDate(), null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);
        builder.setPositiveButton(android.R.string.ok, new SaveManualSessionClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        // The listeners are attached after create() because each one needs the dialog instance.
        mDateAndTimePickerStart.setListener(new DelegatingAction(this, dialog));
        mDateTimePickerEnd.setListener(new ContextualAction(this, dialog));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Duration is end minus start in milliseconds, and a positive value shows whole minutes
     * truncated, so 90,000 ms shows 1 and 30,000 ms shows 0. Zero or a negative value shows the
     * error icon with its own message and disables okButton when one is given.
     */
    public final void updateDurationLabel(ImageView iconView, TextView messageView,
                             Date startDate, Date endDate, Button okButton) {
        long duration = endDate.getTime() - startDate.getTime();
        if (duration > 0) {
            iconView.setVisibility(View.GONE);
            messageView.setText(getContext().getString(
                    R.string.fragment_manually_log_time_session_duration_template,
                    duration / 60000L));
            if (okButton != null) {
                okButton.setEnabled(true);
            }
        } else if (duration == 0) {
            iconView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.fragment_manually_log_time_error_end_too_short_period);
            if (okButton != null) {
                okButton.setEnabled(false);
            }
        } else {
            iconView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.fragment_manually_log_time_error_end_date_before_start_date);
            if (okButton != null) {
                okButton.setEnabled(false);
            }
        }
    }

    public interface SessionCallback {
        void onSessionConfirmed(Session session);
    }
}
