/*
 * Stand-in for SmoothDateRangePickerFragment (com.leavjenn.smoothdaterangepicker, not served by
 * Maven Central): a dialog in which the user picks a range of days, a start day and an end day not
 * before it, and gets it in onDateRangeSet (months 0-based, as in Calendar). It starts with both
 * days at the date given to newInstance. The theme (dark or light), the accent colour of its
 * buttons, a haptic tick on each change and dismissal on pause follow the setters.
 */
package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class SmoothDateRangePickerFragment extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateRangeSetListener callback;
    private DialogInterface.OnCancelListener cancelListener;
    private final Calendar startDate = Calendar.getInstance();
    private boolean themeDark;
    private int accentColor = -1;
    private boolean vibrate = true;
    private boolean dismissOnPause;

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener callback, int year,
            int monthOfYear, int dayOfMonth) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.callback = callback;
        fragment.startDate.set(year, monthOfYear, dayOfMonth);
        return fragment;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void vibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Two platform DatePicker widgets stand in for the library's own calendar views, so the
        // dialog looks and behaves differently from the library; only the picked days and the
        // callback's arguments follow it.
        final DatePicker start = new DatePicker(getActivity());
        final DatePicker end = new DatePicker(getActivity());
        start.init(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    Calendar chosen = Calendar.getInstance();
                    chosen.set(year, month, day, 0, 0, 0);
                    end.setMinDate(chosen.getTimeInMillis());
                    tick(view);
                });
        end.init(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> tick(view));

        LinearLayout days = new LinearLayout(getActivity());
        days.setOrientation(LinearLayout.VERTICAL);
        days.addView(label("From"));
        days.addView(start);
        days.addView(label("To"));
        days.addView(end);
        ScrollView content = new ScrollView(getActivity());
        content.addView(days);

        return new AlertDialog.Builder(getActivity(), themeDark
                ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onDateRangeSet(this, start.getYear(), start.getMonth(), start.getDayOfMonth(),
                                end.getYear(), end.getMonth(), end.getDayOfMonth());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (accentColor != -1) {
            AlertDialog dialog = (AlertDialog) getDialog();
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(accentColor);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) {
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    private TextView label(String text) {
        TextView label = new TextView(getActivity());
        label.setText(text);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, 0);
        return label;
    }

    private void tick(DatePicker view) {
        if (vibrate) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
