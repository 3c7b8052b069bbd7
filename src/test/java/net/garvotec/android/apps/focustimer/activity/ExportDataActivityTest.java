/*
 * Tests the report export screen on a fixed set of sessions. Yesterday holds a finished 25-minute
 * focus session at 9:00 tagged Reading; today holds one tagged Writing, plus an unfinished one
 * that no report counts. open() seeds these sessions, picks the first day of the week so the
 * current week holds both days, and opens the screen from the Log tab's menu. It keeps the intent
 * so a test can build the screen again. Paid features (other report types, a custom range, tag
 * filters, export) offer the upgrade to a free user. The tests then run the callback the edition
 * check runs on success, to reach what lies behind it. The report is read through the screen's
 * adapter as rows of joined visible texts.
 */
package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.callbacks.ExportCallback;
import app.callbacks.ReportTypeSelectedListener;
import app.callbacks.DateRangeSelectedListener;
import app.eventstore.ContextualAction;
import app.focustimer.core.PreferencesHelper;
import app.ui.EnumSpinnerAdapter;
import app.upload.SelectionDispatcher;
import filter.TagFilterCondition;
import report.ReportType;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.DateRange;
import net.garvotec.android.apps.focustimer.model.Tag;

@RunWith(RobolectricTestRunner.class)
public class ExportDataActivityTest {

    /**
     * Taken when the test instance is made; JUnit makes a new instance for each test.
     */
    private final LocalDate today = LocalDate.now();
    private final LocalDate yesterday = today.minusDays(1);
    /**
     * Month and day without leading zeros, the way the report prints dates.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M/d/yyyy");
    /**
     * Locale.US fixes the month abbreviations whatever the default locale is.
     */
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    /**
     * Set by open(); the last test builds a second screen from it after signing out.
     */
    private Intent exportIntent;

    /** Signs in, stores a 25-minute focus session at 9:00 yesterday ("Reading") and today ("Writing") and an
     *  unfinished one, and opens the export screen from the Log tab's menu. */
    private ActivityController<ExportDataActivity> open() {
        MainActivity main = AppStarter.startSignedIn().get();
        // The week must hold yesterday: it starts on Sunday when today is Monday.
        PreferencesHelper.putStringPreference(main, R.string.preferences_key_first_day_of_week,
                today.getDayOfWeek() == DayOfWeek.MONDAY ? "SUNDAY" : "MONDAY");
        DatabaseReference sessions = FirebaseDatabase.getInstance().getReference("sessions/" + AppStarter.uid());
        sessions.child("a").setValue(session(yesterday, "FINISHED", "t2", "Reading"));
        sessions.child("b").setValue(session(today, "FINISHED", "t1", "Writing"));
        // Same day and tag as the finished session b, but in STARTED state; the expected reports
        // leave it out.
        sessions.child("c").setValue(session(today, "STARTED", "t1", "Writing"));
        main.mBottomNavigation.setSelectedItemId(R.id.bottom_navigation_action_log);
        AppStarter.idle();
        shadowOf(main).clickMenuItem(R.id.fragment_log_export);
        exportIntent = shadowOf(main).getNextStartedActivity();
        // Clears dialogs from earlier screens, so getLatestDialog sees only those of the export
        // screen; the first test asserts there is none.
        ShadowDialog.reset();
        ActivityController<ExportDataActivity> controller = Robolectric.buildActivity(ExportDataActivity.class, exportIntent).setup();
        AppStarter.idle();
        return controller;
    }

    private static Map<String, Object> session(LocalDate day, String state, String tagId, String tag) {
        // 9:00 local time on the given day; the uuid joins state and day, so today's two sessions
        // get different uuids.
        long start = day.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return Map.of("uuid", state + day, "state", state, "sessionType", "WORK", "startedAt", start,
                "finishedAt", start + 25 * 60_000L, "tags", Map.of(tagId, tag));
    }

    private static Tag tag(String uuid, String label) {
        Tag tag = new Tag();
        tag.setUuid(uuid);
        tag.setLabel(label);
        return tag;
    }

    /** The texts each report row shows, bound through the screen's own adapter. */
    private static List<String> rows(ExportDataActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.reportAdapter.getCount(); i++) {
            StringBuilder text = new StringBuilder();
            // A null convert view makes the adapter inflate and bind a fresh row for every
            // position.
            texts(activity.reportAdapter.getView(i, null, activity.mListView), text);
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Appends visible TextViews depth-first with " | " between them; a view that is INVISIBLE or
     * GONE is skipped together with its subtree. A row showing "1 session" and "25:00" gives "1
     * session | 25:00", and a row with no shown text gives "". An empty first text adds no
     * separator, since the output is still empty.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * The name "This week" gives "This week (" + from + " - " + to + ")", with each date as
     * abbreviated month, day and year.
     */
    private static String range(String name, LocalDate from, LocalDate to) {
        return name + " (" + LABEL.format(from) + " - " + LABEL.format(to) + ")";
    }

    @Test
    public void defaultReportShowsEachDayAndTheTotal() {
        ExportDataActivity activity = open().get();
        // On a Monday, open() sets a Sunday start, so the week begins yesterday; otherwise it
        // begins on the latest Monday up to today.
        LocalDate weekStart = today.getDayOfWeek() == DayOfWeek.MONDAY ? yesterday
                : today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Rows are the header, then the range total (two finished sessions, 50 minutes, without
        // the unfinished one), a date row and a count row per day, and a trailing empty row.
        assertEquals(List.of("Daily summary | " + range("This week", weekStart, today), "2 sessions | 50:00",
                DAY.format(yesterday), "1 session | 25:00", DAY.format(today), "1 session | 25:00", ""), rows(activity));
        assertNull("opening the screen asks for no upgrade", ShadowDialog.getLatestDialog());

        shadowOf(activity).clickMenuItem(R.id.activity_export_data_menu_action_info);
        assertTrue(dialogText().contains(activity.getString(R.string.activity_export_data_menu_action_info_message)));
    }

    @Test
    public void exportFileHoldsTheReportBehindThePaidCheck() throws Exception {
        ExportDataActivity activity = open().get();
        activity.mReportTypeSpinner.setSelection(ReportType.DAILY_DETAIL.ordinal());
        AppStarter.idle();
        // Selecting a paid report type as a free user opens the upgrade dialog right away.
        assertTrue("a free user is offered the upgrade", dialogText().contains("Upgrade now"));
        activity.findViewById(R.id.fabExport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        assertTrue(dialogText().contains("Upgrade now"));
        File exports = new File(activity.getFilesDir(), "exports");
        // File.list returns null when the exports directory does not exist, so nothing has been
        // written yet.
        assertNull("nothing is exported without the edition", exports.list());

        // What the app runs once the edition check has passed: the new type, a tag filter, the export.
        new SelectionDispatcher((ReportTypeSelectedListener) activity.mReportTypeSpinner.getOnItemSelectedListener(),
                (EnumSpinnerAdapter) activity.mReportTypeSpinner.getAdapter(), ReportType.DAILY_DETAIL.ordinal()).onAllowed();
        // An OR filter on the Writing tag alone, so only today's finished session remains.
        new ExportCallback(activity, TagFilterCondition.OR, List.of(tag("t1", "Writing")), Collections.emptySet()).onAllowed();
        AppStarter.idle();
        new ContextualAction(activity, new int[]{0}).onAllowed();

        // The export surfaces as a chooser started for a result, with the send intent inside it as
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/tab-separated-values", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI names the single exported file through the app's file provider, under
        // exports and the file's own name.
        assertEquals("content://net.garvotec.android.apps.focustimer.fileprovider/exports/" + exports.list()[0], uri.toString());
        // The second piece of the header row is the range label, which the file repeats as its
        // second line.
        String rangeLabel = rows(activity).get(0).split(" \\| ")[1];
        String day = DAY.format(today);
        // Session rows show the date without the year: cutting at the last slash turns M/d/yyyy
        // into M/d. The day total row keeps the full date, 0 hours 25 minutes, and a count of 1 in
        // the session type column.
        assertEquals("Daily detail\n" + rangeLabel + "\nFiltered by tag: Writing\n\n"
                        + "Date\tRecord Type\tStart Time\tEnd Time\tHours\tMinutes\tSession Type\tTags\n"
                        + day.substring(0, day.lastIndexOf('/')) + "\tSession\t9:00 AM\t9:25 AM\t0\t25\tFocus\tWriting\n"
                        + day + "\tDay total\t\t\t0\t25\t1\t\n",
                new String(Files.readAllBytes(new File(exports, exports.list()[0]).toPath())));
    }

    @Test
    public void customRangeTypeAndFilterSurviveRecreation() {
        ActivityController<ExportDataActivity> controller = open();
        ExportDataActivity activity = controller.get();
        // Choosing CUSTOM offers the upgrade; the allowed callback below then opens the date range
        // picker.
        activity.mSpinnerDateRange.setSelection(DateRange.CUSTOM.ordinal());
        AppStarter.idle();
        assertTrue("a free user is offered the upgrade", dialogText().contains("Upgrade now"));
        new SelectionDispatcher((DateRangeSelectedListener) activity.mSpinnerDateRange.getOnItemSelectedListener(),
                (EnumSpinnerAdapter) activity.mSpinnerDateRange.getAdapter(), DateRange.CUSTOM.ordinal()).onAllowed();
        AppStarter.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<DatePicker> days = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), days);
        // DatePicker months are zero-based, hence minus one; the first two pickers found in tree
        // order both get yesterday, giving a one-day range.
        days.get(0).updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        days.get(1).updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sets the spinner so it shows the type, then runs the allowed path to apply it.
        activity.mReportTypeSpinner.setSelection(ReportType.DAILY_DETAIL.ordinal());
        new SelectionDispatcher((ReportTypeSelectedListener) activity.mReportTypeSpinner.getOnItemSelectedListener(),
                (EnumSpinnerAdapter) activity.mReportTypeSpinner.getAdapter(), ReportType.DAILY_DETAIL.ordinal()).onAllowed();
        new ExportCallback(activity, TagFilterCondition.OR, List.of(tag("t2", "Reading")), Collections.emptySet()).onAllowed();
        AppStarter.idle();
        // The filter text joins the header, and the session row shows start and end time with its
        // type and tag.
        List<String> report = List.of("Daily detail | " + range("Custom range", yesterday, yesterday) + " | Filtered by tag: Reading", "1 session | 25:00",
                DAY.format(yesterday), "9:00 AM — 9:25 AM | Focus | Reading", "1 session | 25:00", "");
        assertEquals(report, rows(activity));

        // recreate destroys the activity and rebuilds it from saved state; the report, the range
        // and the type must come back unchanged.
        controller.recreate();
        AppStarter.idle();
        activity = controller.get();
        assertEquals(report, rows(activity));
        assertEquals(DateRange.CUSTOM, activity.mSpinnerDateRange.getSelectedItem());
        assertEquals(ReportType.DAILY_DETAIL, activity.mReportTypeSpinner.getSelectedItem());

        // Removing the filter's tag chip needs no edition; adding tags through "Pick tags" does.
        ViewGroup chips = activity.mFilteredTagsView;
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Compared through Tag's equals with a Tag of uuid t2 and an empty label; clicking the
            // matching chip's icon removes that tag from the filter.
            if (tag("t2", "").equals(chips.getChildAt(i).getTag())) {
                chips.getChildAt(i).findViewById(R.id.chip_view_icon).performClick();
            }
        }
        AppStarter.idle();
        // The header no longer carries the filter text, and removing it asked for no upgrade.
        assertEquals("Daily detail | " + range("Custom range", yesterday, yesterday), rows(activity).get(0));
        activity.findViewById(R.id.tags_view_pick_button).performClick();
        AppStarter.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        assertTrue("a free user is offered the upgrade", dialogText().contains("Upgrade now"));
    }

    /**
     * Depth-first with parents before children, so the pickers come out in layout order.
     */
    private static void collect(View view, List<DatePicker> out) {
        if (view instanceof DatePicker) {
            out.add((DatePicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void databaseErrorOffersRetryAndAnExpiredSignInCloses() throws Exception {
        ExportDataActivity activity = open().get();
        List<String> report = rows(activity);
        // Issues a fresh query, so the listener cancelled below is the screen's current one.
        activity.queryCurrentRange();
        // The in-memory database never fails a query: cancel the screen's pending one as the server would.
        Field field = FirebaseDatabase.class.getDeclaredField("registrations");
        field.setAccessible(true);
        // Reads private fields by reflection; the last registration is taken to be the listener
        // queryCurrentRange just added.
        List<?> registrations = (List<?>) field.get(FirebaseDatabase.getInstance());
        Object registration = registrations.get(registrations.size() - 1);
        Field listenerField = registration.getClass().getDeclaredField("listener");
        listenerField.setAccessible(true);
        ValueEventListener listener = (ValueEventListener) listenerField.get(registration);
        FirebaseDatabase.getInstance().getReference("sessions/" + AppStarter.uid()).removeEventListener(listener);
        listener.onCancelled(DatabaseError.fromException(new Exception("Permission denied")));
        // The error view shows the query-cancelled message with a retry button.
        assertEquals(View.VISIBLE, activity.mErrorInfoView.getVisibility());
        assertEquals(activity.getString(R.string.activity_export_data_db_query_cancelled),
                activity.mErrorInfoView.mErrorMessageTextView.getText().toString());
        assertEquals(activity.getString(R.string.activity_export_data_btn_retry), activity.mErrorInfoView.mOkButton.getText().toString());
        // Retry queries again; the error view hides, the list shows, and the same rows return.
        activity.mErrorInfoView.mOkButton.performClick();
        AppStarter.idle();
        assertEquals(View.GONE, activity.mErrorInfoView.getVisibility());
        assertEquals(View.VISIBLE, activity.mListView.getVisibility());
        assertEquals(report, rows(activity));

        FirebaseAuth.getInstance().signOut();
        // After sign-out, a stored token that no longer works makes a new screen built from the
        // saved intent show not-authorized; its button then closes the screen.
        PreferencesHelper.putStringPreference(activity, R.string.preferences_key_sign_in_token, "expired");
        ExportDataActivity unauthorized = Robolectric.buildActivity(ExportDataActivity.class, exportIntent).setup().get();
        AppStarter.idle();
        assertEquals(activity.getString(R.string.activity_export_data_not_authorized),
                unauthorized.mErrorInfoView.mErrorMessageTextView.getText().toString());
        unauthorized.mErrorInfoView.mOkButton.performClick();
        AppStarter.idle(); // lets ButterKnife take clicks again
        assertTrue(unauthorized.isFinishing());
    }
}
