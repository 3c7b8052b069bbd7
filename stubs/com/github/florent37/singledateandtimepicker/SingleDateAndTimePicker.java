/*
 * Stand-in for SingleDateAndTimePicker (com.github.florent37:singledateandtimepicker, not served by
 * Maven Central): a view that holds a date and time and shows it. A tap lets the user pick a new
 * day and then a time (minutes rounded to the step); the new date is shown and reported to the
 * listener. selectDate sets the date without reporting it.
 */
package com.github.florent37.singledateandtimepicker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Unlike the library's picker, a LinearLayout of scrolling wheels that the user turns in place,
 * this stub is a TextView whose text is the formatted date, and it is changed only through the
 * platform's date and time dialogs.
 */
public class SingleDateAndTimePicker extends TextView {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final Calendar date = Calendar.getInstance();
    private int stepMinutes = 1;
    private OnDateChangedListener listener;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> pickDay());
        show();
    }

    public void setStepMinutes(int stepMinutes) {
        this.stepMinutes = Math.max(1, stepMinutes);
    }

    public void selectDate(Calendar calendar) {
        date.setTimeInMillis(calendar.getTimeInMillis());
        show();
    }

    public Date getDate() {
        return date.getTime();
    }

    public void setListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    private void pickDay() {
        new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            Calendar picked = (Calendar) date.clone();
            picked.set(year, month, dayOfMonth);
            pickTime(picked);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar picked) {
        new TimePickerDialog(getContext(), (view, hourOfDay, minute) -> {
            picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
            picked.set(Calendar.MINUTE, minute / stepMinutes * stepMinutes);
            picked.set(Calendar.SECOND, 0);
            picked.set(Calendar.MILLISECOND, 0);
            date.setTimeInMillis(picked.getTimeInMillis());
            String displayed = show();
            if (listener != null) {
                listener.onDateChanged(displayed, date.getTime());
            }
        }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getContext())).show();
    }

    private String show() {
        String displayed = DateFormat.getMediumDateFormat(getContext()).format(date.getTime()) + " "
                + DateFormat.getTimeFormat(getContext()).format(date.getTime());
        setText(displayed);
        return displayed;
    }
}
