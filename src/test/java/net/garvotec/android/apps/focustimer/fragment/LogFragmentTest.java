package net.garvotec.android.apps.focustimer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.fragment.dialog.ManuallyLogDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.view.CalendarGridView;

import schedule.ScheduleBlock;

@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {

    private MainActivity activity;
    private LogFragment log;

    private void openLogTab() {
        activity = AppStarter.startSignedIn().get();
        activity.findViewById(R.id.bottom_navigation_action_log).performClick();
        AppStarter.idle();
        log = (LogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
    }

    private <T extends DialogFragment> T dialog(String tag) {
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", fragment);
        return fragment;
    }

    private static void press(android.app.Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        AppStarter.idle();
    }

    /** Picks a day of the shown week (0 = its first day) and a time, as a user does with the picker. */
    private void pick(SingleDateAndTimePicker picker, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(log.rangeStart);
        c.add(Calendar.DAY_OF_YEAR, day);
        picker.performClick();
        AppStarter.idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
    }

    private void logByHand(int day, int fromHour, int toHour, int toMinute) {
        shadowOf(activity).clickMenuItem(R.id.fragment_log_manually_log_time);
        AppStarter.idle();
        ManuallyLogDialogFragment manual = dialog(ManuallyLogDialogFragment.CLASS_NAME);
        pick(manual.mDateAndTimePickerStart, day, fromHour, 0);
        pick(manual.mDateTimePickerEnd, day, toHour, toMinute);
        press(manual.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the calendar where a block of that day (row, 0 = first day of the week) and minute is drawn. */
    private void tap(int row, int minute) {
        CalendarGridView grid = log.mCalendarView.mCalendarGridView;
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = grid.minuteToX(minute);
        float y = grid.headerHeight + (row + 0.5f) * grid.rowHeight;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStarter.idle();
    }

    private List<Session> stored() {
        final List<Session> sessions = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("sessions/" + AppStarter.uid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            sessions.add(child.getValue(Session.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        AppStarter.idle();
        return sessions;
    }

    private List<String> blocks() {
        List<String> shown = new ArrayList<>();
        for (ScheduleBlock block : log.mCalendarView.mCalendarGridView.weekViewModel.weekEntries) {
            shown.add(block.days[0] + ":" + block.startMinute + "-" + block.endMinute);
        }
        java.util.Collections.sort(shown);
        return shown;
    }

    @Test
    public void logTwoSessionsByHandThenEditOneAndDeleteTheOther() {
        openLogTab();
        logByHand(1, 9, 10, 0);
        logByHand(3, 14, 14, 45);
        assertEquals(2, stored().size());
        assertEquals("[1:540-600, 3:840-885]", blocks().toString());

        tap(1, 570);
        WorkingBlockDetailDialogFragment detail = dialog(WorkingBlockDetailDialogFragment.TAG);
        detail.mSessionTypeSpinner.setSelection(SessionType.STOPWATCH.ordinal());
        detail.getDialog().findViewById(R.id.fragment_working_block_detail_dialog_btn_edit).performClick();
        AppStarter.idle();
        ManuallyLogDialogFragment times = dialog(ManuallyLogDialogFragment.CLASS_NAME);
        pick(times.mDateTimePickerEnd, 1, 10, 30);
        press(times.getDialog(), DialogInterface.BUTTON_POSITIVE);
        press(detail.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[1:540-630, 3:840-885]", blocks().toString());

        tap(3, 860);
        press(dialog(WorkingBlockDetailDialogFragment.TAG).getDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[1:540-630]", blocks().toString());
        List<Session> left = stored();
        assertEquals(1, left.size());
        assertEquals(SessionType.STOPWATCH, left.get(0).getSessionTypeEx());
        assertEquals(SessionState.FINISHED, left.get(0).getState());
    }
}
