/*
 * Drives the Log tab's week calendar end to end. openLogTab signs in, opens the tab and keeps the
 * controller, activity and fragment in fields every helper uses, so each test calls it first.
 * Sessions enter through the manual-log dialog (logByHand, pick) or are written straight to
 * sessions/<uid> (seed, tag). The tests read back the calendar's weekEntries through blocks and
 * the stored rows through stored, and check the filter, paging and invalid-record views. tap hits
 * the drawn grid to open a block's detail dialog, and filter runs the tag filter dialog.
 */
package net.garvotec.android.apps.focustimer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static net.garvotec.android.apps.focustimer.AppStarter.click;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.ThemeUtils;
import filter.TagFilterCondition;
import schedule.ScheduleBlock;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.activity.InvalidRecordsFixingActivity;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.fragment.dialog.ManuallyLogDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagFilterDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagPickerDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.CalendarGridView;

/**
 * The Log tab as a user runs it. ButterKnife takes a click only after the main looper has run
 * since the last one, so every click here is followed by an idle.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {

    /**
     * Kept so a test can send the activity to the background and back.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private LogFragment log;

    private void openLogTab() {
        controller = AppStarter.startSignedIn();
        activity = controller.get();
        activity.findViewById(R.id.bottom_navigation_action_log).performClick();
        AppStarter.idle();
        // This reference goes stale when the tab is left and reopened, so the filter test looks it
        // up again.
        log = (LogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(FragmentActivity host, String tag) {
        // The unchecked cast binds the fragment to whatever type the caller expects. A missing tag
        // fails the assert with "<tag> shown".
        T fragment = (T) host.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", fragment);
        return fragment;
    }

    private static void press(Dialog dialog, int button) {
        // DatePickerDialog and TimePickerDialog are framework AlertDialogs, not AppCompat ones, so
        // both kinds are handled; any other dialog fails the cast.
        click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button));
    }

    /** Midnight of a day of the shown week, 0 being its first day. */
    private Calendar day(int day) {
        Calendar c = Calendar.getInstance();
        // Counts from the start of the shown week, midnight of its first day, so the result is a
        // midnight too.
        c.setTimeInMillis(log.rangeStart);
        // Calendar.add moves by calendar days, carrying into the next month or year and keeping
        // the local time across a daylight-saving change.
        c.add(Calendar.DAY_OF_YEAR, day);
        return c;
    }

    /** Picks a day and a time with the picker, as a user does. */
    private static void pick(SingleDateAndTimePicker picker, Calendar day, int hour, int minute) {
        // The picker opens a date dialog first and the time dialog only after the date's OK, so
        // each is fetched as the latest dialog in turn.
        click(picker);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        press(time, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Both ends fall on the same day: fromHour:00 to toHour:toMinute.
     */
    private void logByHand(int day, int fromHour, int toHour, int toMinute) {
        shadowOf(activity).clickMenuItem(R.id.fragment_log_manually_log_time);
        AppStarter.idle();
        ManuallyLogDialogFragment manual = dialog(activity, ManuallyLogDialogFragment.CLASS_NAME);
        pick(manual.mDateAndTimePickerStart, day(day), fromHour, 0);
        pick(manual.mDateTimePickerEnd, day(day), toHour, toMinute);
        // OK on the manual-log dialog stores the session.
        press(manual.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void draw(View view) {
        // The view must already have a non-zero size, since createBitmap rejects a zero width or
        // height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the drawn calendar at a row (0 = the top one) and minute of the day. */
    private void tap(int row, int minute) {
        CalendarGridView grid = log.mCalendarView.mCalendarGridView;
        draw(grid);
        // The touch lands in the middle of a row: for row 1, y is the header plus one and a half
        // row heights, and x is the given minute's position.
        float x = grid.minuteToX(minute);
        float y = grid.headerHeight + (row + 0.5f) * grid.rowHeight;
        // A down and an up 50 ms apart at one point make a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStarter.idle();
    }

    /** Stores a finished session with its tags, as the timer archives one. */
    private void seed(int day, int hour, long lengthMillis, SessionType type, Tag... tags) {
        Session session = new Session();
        // A fresh random uuid keys each session, so repeated seeds never overwrite one another.
        session.setUuid(UUID.randomUUID().toString());
        session.setState(SessionState.FINISHED);
        session.setSessionTypeEx(type);
        Calendar start = day(day);
        start.set(Calendar.HOUR_OF_DAY, hour);
        session.setStartedAt(start.getTimeInMillis());
        // A negative length puts the end before the start, which the invalid-records test uses.
        session.setFinishedAt(session.getStartedAt() + lengthMillis);
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference("sessions/" + AppStarter.uid()).child(session.getUuid());
        ref.setValue(session);
        // Tags go in a separate write under the session's tags child, mapped by
        // TimerFragment.toTagMap. With no tags the set is empty.
        ref.child("tags").setValue(TimerFragment.toTagMap(new HashSet<>(Arrays.asList(tags))));
        AppStarter.idle();
    }

    private static Tag tag(String label, String type, int color) {
        Tag tag = new Tag();
        tag.setUuid(UUID.randomUUID().toString());
        tag.setLabel(label);
        tag.setType(type);
        tag.setColor(color);
        // No idle follows here, so the tag reaches the screen at the caller's next idle.
        FirebaseDatabase.getInstance().getReference("tags/" + AppStarter.uid()).child(tag.getUuid()).setValue(tag);
        return tag;
    }

    /** Opens the filter from the menu, taps the chips with these labels, chooses the condition, OK. */
    private void filter(TagFilterCondition condition, String... chipsToTap) {
        shadowOf(activity).clickMenuItem(R.id.fragment_log_filter);
        AppStarter.idle();
        // The filter dialog is found under TagPickerDialogFragment's fragment tag.
        TagFilterDialogFragment filter = dialog(activity, TagPickerDialogFragment.FRAGMENT_TAG);
        for (String label : chipsToTap) {
            // Both projects and tags are searched, and each matching chip is clicked once. With no
            // labels, the selection stays as set before, which the later OR and NOT calls rely on.
            for (ViewGroup chips : new ViewGroup[]{filter.mProjectsContainer, filter.mTagsContainer}) {
                for (int i = 0; i < chips.getChildCount(); i++) {
                    Object chipTag = chips.getChildAt(i).getTag();
                    if (chipTag instanceof Tag && label.equals(((Tag) chipTag).getLabel())) {
                        click(chips.getChildAt(i));
                    }
                }
            }
        }
        // Spinner positions follow the order of the condition enum.
        filter.mFilteringConditionsSpinner.setSelection(condition.ordinal());
        press(filter.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static List<Session> stored() {
        final List<Session> sessions = new ArrayList<>();
        // Children come back in key order, which is the random uuid, so list order says nothing
        // about time.
        for (DataSnapshot child : AppStarter.read("sessions/" + AppStarter.uid()).getChildren()) {
            sessions.add(child.getValue(Session.class));
        }
        return sessions;
    }

    /** The calendar's blocks as "day (0 = Monday):start minute-end minute", sorted. */
    private String blocks() {
        List<String> shown = new ArrayList<>();
        for (ScheduleBlock block : log.mCalendarView.mCalendarGridView.weekViewModel.weekEntries) {
            // Minutes count from midnight and days from Monday, whatever week start is set.
            // Strings sort as text, so "6:1380" comes before "6:600".
            shown.add(block.days[0] + ":" + block.startMinute + "-" + block.endMinute);
        }
        Collections.sort(shown);
        return shown.toString();
    }

    @Test
    public void logTwoSessionsByHandThenEditOneAndDeleteTheOther() {
        openLogTab();
        tag("Reading", "T", 0xFF3366CC);
        // Day 1 from 9:00 to 10:00 shows as 1:540-600, and day 3 from 14:00 to 14:45 as 3:840-885.
        logByHand(1, 9, 10, 0);
        logByHand(3, 14, 14, 45);
        assertEquals(2, stored().size());
        assertEquals("[1:540-600, 3:840-885]", blocks());

        tap(1, 570); // Tuesday, the second row of a week from Monday
        WorkingBlockDetailDialogFragment detail = dialog(activity, WorkingBlockDetailDialogFragment.TAG);
        // Changes the type on the detail dialog; it is saved with the rest by the detail's OK
        // below.
        detail.mSessionTypeSpinner.setSelection(SessionType.STOPWATCH.ordinal());
        click(detail.mTagsView.findViewById(R.id.tags_view_pick_button));
        TagPickerDialogFragment picker = dialog(activity, TagPickerDialogFragment.FRAGMENT_TAG);
        // Reading is the only stored tag, so it is the first chip.
        click(picker.mTagsContainer.getChildAt(0));
        press(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // The edit button opens the time dialog over the detail, and both then need OK in turn.
        click(detail.getDialog().findViewById(R.id.fragment_working_block_detail_dialog_btn_edit));
        ManuallyLogDialogFragment times = dialog(activity, ManuallyLogDialogFragment.CLASS_NAME);
        // Moving the end to 10:30 makes the block 540-630.
        pick(times.mDateTimePickerEnd, day(1), 10, 30);
        press(times.getDialog(), DialogInterface.BUTTON_POSITIVE);
        press(detail.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[1:540-630, 3:840-885]", blocks());
        assertEquals(0xFF3366CC, log.mCalendarView.mCalendarGridView.weekViewModel.weekEntries.get(0).color); // its tag's

        tap(3, 860);
        // Minute 860 is 14:20, inside the day 3 block; the detail's neutral button asks to delete
        // it.
        press(dialog(activity, WorkingBlockDetailDialogFragment.TAG).getDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // "delete?" OK
        assertEquals("[1:540-630]", blocks());
        List<Session> left = stored();
        assertEquals(1, left.size());
        // The remaining session kept the type set through the detail dialog.
        assertEquals(SessionType.STOPWATCH, left.get(0).getSessionTypeEx());
        assertEquals(SessionState.FINISHED, left.get(0).getState());

        shadowOf(activity).clickMenuItem(R.id.fragment_log_export);
        // The export item starts ExportDataActivity.
        assertEquals(ExportDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a detail left open in the background still saves its edit when the user comes back
        tap(1, 570);
        detail = dialog(activity, WorkingBlockDetailDialogFragment.TAG);
        AppStarter.toBackgroundAndBack(controller);
        detail.mSessionTypeSpinner.setSelection(SessionType.WORK.ordinal());
        press(detail.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // With one session left, get(0) is the edited one.
        assertEquals(SessionType.WORK, stored().get(0).getSessionTypeEx());
    }

    @Test
    public void tagFilterKeepsBlocksByAndOrNotUntilItsCloseIconClearsIt() {
        openLogTab();
        Tag reading = tag("Reading", "T", 0xFF3366CC);
        Tag thesis = tag("Thesis", "P", 0xFF996600);
        // Day 0 has Reading for an hour, day 1 has Reading and the Thesis project for 90 minutes,
        // and day 2 has no tag.
        seed(0, 9, 3_600_000L, SessionType.WORK, reading);
        seed(1, 9, 5_400_000L, SessionType.WORK, reading, thesis);
        seed(2, 9, 3_600_000L, SessionType.WORK);
        assertEquals("[0:540-600, 1:540-630, 2:540-600]", blocks());
        // a block takes its project's colour, else its tag's, else its type's
        List<Integer> colors = new ArrayList<>();
        for (ScheduleBlock block : log.mCalendarView.mCalendarGridView.weekViewModel.weekEntries) {
            // Inserts each colour at its block's day index, so the list reads day 0, 1, 2.
            colors.add(block.days[0], block.color);
        }
        // Day 1 has both a tag and a project and takes the project's colour; day 2, untagged,
        // takes the theme's accent colour.
        assertEquals(Arrays.asList(0xFF3366CC, 0xFF996600, ThemeUtils.getThemeAttributeValue(activity, R.attr.colorAccent)), colors);

        filter(TagFilterCondition.AND, "Reading", "Thesis");
        // AND keeps only the block carrying both Reading and Thesis.
        assertEquals("[1:540-630]", blocks());
        assertEquals(View.VISIBLE, log.mFilterEnabledView.getVisibility());
        // The summary shows 1 block of 1 h 30 min, the 5,400,000 ms of day 1.
        assertEquals("1", log.mFilterEnabledView.mTotalBlocks.getText().toString());
        assertEquals("1", log.mFilterEnabledView.mHourValue.getText().toString());
        assertEquals("30", log.mFilterEnabledView.mMinutesValue.getText().toString());
        // No chips are tapped, so Reading and Thesis stay selected and OR keeps the blocks that
        // have either.
        filter(TagFilterCondition.OR);
        assertEquals("[0:540-600, 1:540-630]", blocks());
        filter(TagFilterCondition.NOT);
        // NOT keeps only the block with neither tag.
        assertEquals("[2:540-600]", blocks());

        // the filter is kept in the preferences: the tab shows it again when it comes back
        click(activity.findViewById(R.id.bottom_navigation_action_time));
        click(activity.findViewById(R.id.bottom_navigation_action_log));
        // Reopening the tab creates a new fragment, so the field is refreshed before blocks are
        // read.
        log = (LogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        assertEquals("[2:540-600]", blocks());

        click(log.mFilterEnabledView.findViewById(R.id.iconClose));
        assertEquals(3, log.mCalendarView.mCalendarGridView.weekViewModel.weekEntries.size());
        assertEquals(View.GONE, log.mFilterEnabledView.getVisibility());
        // Clearing stores an empty list as the filter preference.
        assertEquals("[]", PreferencesHelper.getStringPreference(activity, R.string.preferences_key_log_fragment_tags_filter));
        // the dialog's Clear button clears it too
        filter(TagFilterCondition.OR, "Reading");
        // After clearing, only Reading is selected, and OR keeps days 0 and 1.
        assertEquals("[0:540-600, 1:540-630]", blocks());
        shadowOf(activity).clickMenuItem(R.id.fragment_log_filter);
        AppStarter.idle();
        // The filter dialog's neutral button is Clear.
        press(dialog(activity, TagPickerDialogFragment.FRAGMENT_TAG).getDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, log.mCalendarView.mCalendarGridView.weekViewModel.weekEntries.size());
    }

    @Test
    public void weekStartsOnSundayWhenPreferredShowsOfficeHoursAndPagesByWeeks() {
        // Preferences are written before the tab opens, so its first layout uses them.
        PreferencesHelper.putStringPreference(RuntimeEnvironment.getApplication(), R.string.preferences_key_first_day_of_week, "SUNDAY");
        PreferencesHelper.putIntPreference(RuntimeEnvironment.getApplication(), R.string.preferences_key_office_hours_from, 8);
        PreferencesHelper.putIntPreference(RuntimeEnvironment.getApplication(), R.string.preferences_key_office_hours_to, 18);
        PreferencesHelper.putIntPreference(RuntimeEnvironment.getApplication(), R.string.preferences_key_office_hours_auto_scroll_to, 10);
        openLogTab();
        // The shown week starts at Sunday midnight.
        Calendar start = day(0);
        assertEquals(Calendar.SUNDAY, start.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        // The range end is one millisecond before the next week's start, so both ends are
        // inclusive.
        assertEquals(day(7).getTimeInMillis() - 1, (long) log.rangeEnd);
        assertFalse(System.currentTimeMillis() < log.rangeStart || System.currentTimeMillis() > log.rangeEnd);
        // The current week is shown, so the next-week button is hidden.
        assertEquals(View.INVISIBLE, log.mNextWeekImageButton.getVisibility());

        // 10 office hours of 60 dp, scrolled to 10:00
        CalendarGridView grid = log.mCalendarView.mCalendarGridView;
        // Running two seconds of main-looper time lets delayed scroll work happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        draw(log.mCalendarView); // the scroll moves as frames are drawn
        // One hour is 60 dp, converted to pixels with the screen density.
        float hour = 60 * activity.getResources().getDisplayMetrics().density;
        // Office hours 8 to 18 give 10 hours of width, with 1 pixel of rounding allowed.
        assertEquals(10 * hour, grid.getWidth(), 1);
        // Scrolling to 10:00 means 2 hours past the 8:00 left edge.
        assertEquals(2 * hour, log.mCalendarView.mHorizontalScrollView.getScrollX(), 1);

        seed(0, 10, 3_600_000L, SessionType.WORK);
        // 23:00 plus 75 minutes ends at 00:15, shown as 6:1380-1440 and 0:0-15, while the 10:00
        // session is 6:600-660. Block days count from Monday, so Sunday is 6.
        seed(0, 23, 4_500_000L, SessionType.WORK); // ends on Monday: one block on each day
        // Minute 630 is 10:30, inside the 10:00 block.
        tap(0, 630); // Sunday is the top row
        // Dismissing the detail without OK leaves the data as seeded.
        dialog(activity, WorkingBlockDetailDialogFragment.TAG).dismiss();
        AppStarter.idle();

        long thisWeek = log.rangeStart;
        click(log.mPrevWeekImageButton);
        // The previous week has no sessions.
        assertEquals("[]", blocks());
        assertEquals(View.VISIBLE, log.mNextWeekImageButton.getVisibility());
        click(log.mNextWeekImageButton);
        // Paging back and then forward returns exactly to the week shown before.
        assertEquals(thisWeek, (long) log.rangeStart);
        assertEquals("[0:0-15, 6:1380-1440, 6:600-660]", blocks());

        // a wrap_content or unspecified height takes the height offered
        grid.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        // An AT_MOST height of 300 is taken as is.
        assertEquals(300, grid.getMeasuredHeight());
        grid.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, grid.getMeasuredHeight());
    }

    @Test
    public void invalidRecordsAreListedFixedAndDeleted() {
        openLogTab();
        seed(0, 9, 30_000L, SessionType.WORK);          // too short
        seed(1, 9, -3_600_000L, SessionType.WORK);      // ends before it starts
        seed(2, 9, 30_000L, SessionType.SHORT_BREAK);   // a break is never too short
        // The two invalid work sessions make the info line visible.
        assertEquals(View.VISIBLE, log.mInvalidRecordsFoundInfo.getVisibility());
        click(log.mInvalidRecordsFoundInfo);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The range fields are compared as Long objects, so each extra is boxed to match; the
        // fixer receives the shown week's range.
        assertEquals(log.rangeStart, (Long) intent.getLongExtra(InvalidRecordsFixingActivity.EXTRA_TIME_RANGE_START, 0));
        assertEquals(log.rangeEnd, (Long) intent.getLongExtra(InvalidRecordsFixingActivity.EXTRA_TIME_RANGE_END, 0));

        InvalidRecordsFixingActivity fixer = Robolectric.buildActivity(InvalidRecordsFixingActivity.class, intent).setup().get();
        AppStarter.idle();
        String title = fixer.getString(R.string.invalid_records_fixing_activity_title);
        // The title counts the two invalid records; the break is not listed.
        assertEquals(title + " (2)", fixer.getTitle().toString());
        ListView list = fixer.mListView;
        // ListView children exist only after the shadow populates them, so this is done again
        // after the list changes.
        shadowOf(list).populateItems();
        assertEquals(fixer.getString(R.string.invalid_records_fixing_activity_error_session_too_short),
                ((TextView) list.getChildAt(0).findViewById(R.id.errorMessage)).getText().toString());

        // the second one: its end is moved after its start in the time dialog, then Update saves it
        click(list.getChildAt(1).findViewById(R.id.mFixItButton));
        // The fixer shows the detail under its own fragment tag.
        WorkingBlockDetailDialogFragment detail = dialog(fixer, "detailTag");
        click(detail.getDialog().findViewById(R.id.fragment_working_block_detail_dialog_btn_edit));
        ManuallyLogDialogFragment times = dialog(fixer, ManuallyLogDialogFragment.CLASS_NAME);
        Dialog timesDialog = times.getDialog();
        // An end equal to the start disables OK and shows the too-short-period message.
        pick(times.mDateTimePickerEnd, day(1), 9, 0); // the same as its start
        assertFalse(((AlertDialog) timesDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(fixer.getString(R.string.fragment_manually_log_time_error_end_too_short_period),
                times.mMessageTextView.getText().toString());
        // An end of 9:50 gives a 50-minute session, which enables OK.
        pick(times.mDateTimePickerEnd, day(1), 9, 50);
        press(timesDialog, DialogInterface.BUTTON_POSITIVE);
        press(detail.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // One invalid record is left.
        assertEquals(title + " (1)", fixer.getTitle().toString());

        // the other one is deleted
        shadowOf(list).populateItems();
        // The too-short session is now the only item, at position 0.
        click(list.getChildAt(0).findViewById(R.id.mFixItButton));
        press(((DialogFragment) dialog(fixer, "detailTag")).getDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // With none left, the title has no count and the empty-state text shows.
        assertEquals(title, fixer.getTitle().toString());
        assertEquals(View.VISIBLE, fixer.mNoDataInfoTextView.getVisibility());
        // Three seeded minus the deleted one leaves the fixed session and the break.
        assertEquals(2, stored().size());
    }
}
