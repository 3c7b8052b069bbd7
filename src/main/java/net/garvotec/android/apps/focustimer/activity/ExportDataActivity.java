/*
 * Builds an on-screen report of the signed-in user's finished focus sessions for a chosen date
 * range and report type, optionally filtered by tags, and lets the user export it in a chosen
 * format. Once the user is authenticated, onUserAuthenticated points sessionsRef at that user's
 * session node and loads the report; range, type, filter and retry actions come back through
 * queryCurrentRange or runQuery. runQuery reads the sessions once, in start-time order, and turns
 * them into ExportRow objects in reportItems: date blocks with per-day totals, and an overall
 * total. ReportAdapter draws that shared list, setViewState switches between report, loading and
 * error views, and Icepick keeps the range, type and filter across recreation.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.upload.EventDispatcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.callbacks.DialogActionListener;
import app.callbacks.ExportCallback;
import app.callbacks.ReportTypeSelectedListener;
import app.callbacks.DateRangeSelectedListener;
import app.callbacks.ExportRangeRetryListener;
import app.callbacks.SelectionDialogListener;
import app.callbacks.UiRunnable;
import app.callbacks2.CallbackAdapter;

import app.ui.EnumSpinnerAdapter;

import androidx.fragment.app.DialogFragment;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagFilterDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagPickerDialogFragment;
import net.garvotec.android.apps.focustimer.model.DateRange;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.ErrorInfoView;
import net.garvotec.android.apps.focustimer.view.TagsView;

import report.ExportFormat;
import report.ReportType;
import filter.TagFilterCondition;

import app.export.DateHeaderRow;
import app.export.DaySummaryRow;
import app.export.ExportRow;
import app.export.ReportBottomRow;
import app.export.ReportHeaderRow;
import app.export.SessionRow;
import app.export.TotalSummaryRow;

import net.garvotec.android.apps.focustimer.reporting.reports.DailySummaryReport;
import net.garvotec.android.apps.focustimer.reporting.reports.Report;

import app.focustimer.core.EditionManager;


import icepick.Icepick;
import icepick.State;

/**
 * Both dialog listener interfaces are implemented here so the tag picker and tag filter dialogs
 * report their results straight to this activity.
 */
public class ExportDataActivity extends PassiveAuthenticatingActivity
        implements TagPickerDialogFragment.TagSelectionListener,
                   TagFilterDialogFragment.TagFilterListener {

    /**
     * Used by onCreate only when no range was restored from saved state.
     */
    public static final DateRange DEFAULT_DATE_RANGE = DateRange.THIS_WEEK;
    @BindView(R.id.activity_export_data_spinner_date_range)
    public Spinner mSpinnerDateRange;
    @BindView(R.id.activity_export_data_spinner_report_type)
    public Spinner mReportTypeSpinner;
    @BindView(R.id.tagsView)
    public TagsView mFilteredTagsView;
    @BindView(R.id.activity_export_data_listview)
    public ListView mListView;
    @BindView(R.id.fabExport)
    public FloatingActionButton mFab;
    /**
     * Container holding the report options.
     */
    @BindView(R.id.optionsContainer)
    public ViewGroup mOptionsContainer;
    @BindView(R.id.loading)
    public ProgressBar mLoading;
    @BindView(R.id.errorInfo)
    public ErrorInfoView mErrorInfoView;

    /**
     * List of items on the current report.
     */
    public final List<ExportRow> reportItems = new ArrayList<>();
    /**
     * Selected range; for ranges flagged mIsCustom the query bounds come from rangeStart and
     * rangeEnd instead of from the range itself.
     */
    @State
    public DateRange dateRange;
    /**
     * Query bounds compared against each session's startedAt; zero means not yet set, and onCreate
     * fills them from the range unless it is CUSTOM.
     */
    @State
    public long          rangeStart;
    @State
    public long          rangeEnd;
    @State
    public ReportType    reportType;
    /**
     * Built in onCreate over reportItems itself, so every change runQuery makes to that list shows
     * once notifyDataSetChanged runs.
     */
    public ReportAdapter reportAdapter;
    /**
     * Filter containing tags for filtered report. Empty for no filtering.
     */
    @State
    public Set<Tag>                 tagsFilter = new HashSet<>();
    /**
     * Condition applied between a session's tags and tagsFilter; while it is null, even a
     * non-empty filter lets every session through.
     */
    @State
    public TagFilterCondition       tagMatcher = null;
    /**
     * Stays null until onUserAuthenticated, and runQuery does nothing while it is null.
     */
    public DatabaseReference        sessionsRef;
    public final Handler            uiHandler  = new Handler(Looper.getMainLooper());
    /**
     * Both flags are set true together in onUserAuthenticated.
     */
    public       boolean            sessionsReady;
    public       boolean            tagsReady;
    /**
     * Starts true and is cleared as soon as runQuery issues a query; onTagsSelected hands it to
     * the edition check.
     */
    public       boolean            queryIdle  = true;
    /**
     * Set when a custom range was picked and is waiting to be loaded by the range spinner's
     * selection.
     */
    public       boolean            pendingCustomRange;

    /**
     * Lists every ExportFormat name in declaration order, so list index i stands for
     * ExportFormat.values()[i]. The one-element selectedFormat array goes to both the item
     * listener and the export button listener, which is how the choice made in the list reaches
     * the export handler. It starts at 0 to match the first item, which is checked in advance.
     * Cancel only dismisses the dialog.
     */
    @OnClick(R.id.fabExport)
    public void onExportFabClicked() {
        final int[] selectedFormat = {0};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(
                R.string.activity_export_data_output_format_selection_title);

        final String[] options = new String[ExportFormat.values().length];
        for (int i = 0; i < ExportFormat.values().length; i++) {
            options[i] = ExportFormat.values()[i].name();
        }

        builder.setSingleChoiceItems(
                options,
                0,
                new SelectionDialogListener(selectedFormat, 0)
        );

        builder.setNegativeButton(
                android.R.string.cancel,
                null
        );

        builder.setPositiveButton(
                R.string.activity_export_data_output_format_selection_btn_export,
                new DialogActionListener(this, selectedFormat)
        );

        builder.create().show();
    }

    /**
     * Views must be bound before the saved fields are restored and the defaults applied, and the
     * defaults must be settled before the spinners are set up, because the report type spinner is
     * placed by reportType.ordinal(). The date range spinner is not placed here;
     * selectDateRangeSpinner does that after authentication.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_export_data);
        ButterKnife.bind(
                this,
                getWindow().getDecorView()
        );

        // Restores the @State fields (range, report type and tag filter) that
        // onSaveInstanceState saved, if the activity is being recreated.
        Icepick.restoreInstanceState(
                this,
                savedInstanceState
        );

        if (dateRange == null) {
            dateRange = DEFAULT_DATE_RANGE;
        }

        // Restored bounds are nonzero and are kept; a CUSTOM range stays at 0 until the user picks
        // dates.
        if (rangeStart == 0 && dateRange != DateRange.CUSTOM) {
            rangeStart = dateRange.getStartMillis(this);
        }

        if (rangeEnd == 0 && dateRange != DateRange.CUSTOM) {
            rangeEnd = dateRange.getEndMillis(this);
        }

        if (reportType == null) {
            reportType = ReportType.DAILY_SUMMARY;
        }

        Timber.d(
                "mTagsFilter restored to: %s",
                tagsFilter
        );

        reportAdapter = new ReportAdapter(
                this,
                reportItems
        );
        mListView.setAdapter(reportAdapter);
        EnumSpinnerAdapter<ReportType> reportTypeEnumSpinnerAdapter =
                new EnumSpinnerAdapter<>(
                        this,
                        ReportType.values()
                );
        mReportTypeSpinner.setAdapter(reportTypeEnumSpinnerAdapter);
        // The ordinal is a valid position because the adapter lists ReportType.values() in ordinal
        // order.
        mReportTypeSpinner.setSelection(reportType.ordinal());
        mReportTypeSpinner.setOnItemSelectedListener(new ReportTypeSelectedListener(this, reportTypeEnumSpinnerAdapter));
        final EnumSpinnerAdapter<DateRange> rangeEnumSpinnerAdapter =
                new EnumSpinnerAdapter<>(
                        this,
                        DateRange.values()
                );
        mSpinnerDateRange.setAdapter(rangeEnumSpinnerAdapter);
        mSpinnerDateRange.setOnItemSelectedListener(new DateRangeSelectedListener(this, rangeEnumSpinnerAdapter));
        // TagsView reads the current filter and gets its filter dialog through TagsCallback.
        mFilteredTagsView.setCallback(new TagsCallback());
        mFilteredTagsView.setOnTagRemovedListener(new CallbackAdapter(this));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(
                this,
                outState
        );
    }

    @Override
    public void onUserAuthenticated(final String uid) {
        // Sessions are read per user under "sessions/<uid>". Until this runs, sessionsRef is
        // null and runQuery does nothing.
        sessionsRef = FirebaseDatabase.getInstance().getReference("sessions/" + uid);
        sessionsReady = true;
        tagsReady = true;
        // dateRange is already non-null here, because onCreate sets a default when nothing was
        // restored.
        selectDateRangeSpinner();
        mFilteredTagsView.updateTagsView(
                tagsFilter,
                tagMatcher
        );
        uiHandler.post(new UiRunnable(this));
        // The report is loaded here: the spinners only report a change when their item differs
        // from the activity's range or type, and after a recreation they already show it.
        queryCurrentRange();
    }

    /**
     * Refreshes the tag filter view and reloads the report.
     */
    public void reloadData() {
        mFilteredTagsView.updateTagsView(
                tagsFilter,
                tagMatcher
        );

        queryCurrentRange();
    }

    /**
     * Ranges flagged mIsCustom use the stored rangeStart and rangeEnd. Any other range is
     * recomputed by DateRange on every call, rather than read from the stored fields.
     */
    public final void queryCurrentRange() {
        final long rangeStart = dateRange.mIsCustom ? this.rangeStart : dateRange.getStartMillis(this);
        final long rangeEnd = dateRange.mIsCustom ? this.rangeEnd : dateRange.getEndMillis(this);
        runQuery(
                rangeStart,
                rangeEnd
        );
    }

    /**
     * The linear search returns the enum's ordinal, which is the spinner position because the
     * adapter was built from DateRange.values(). Since dateRange is one of those values, a match
     * is found whenever it is non-null.
     */
    public void selectDateRangeSpinner() {
        final DateRange[] dateRanges = DateRange.values();
        int position = -1;
        for (int i = 0; i < dateRanges.length; i++) {
            final DateRange range = dateRanges[i];
            if (range == dateRange) {
                position = i;
                break;
            }
        }
        mSpinnerDateRange.setSelection(
                position,
                true
        );
    }

    /**
     * Reads the data once rather than keeping a live listener. It gets the sessions whose
     * startedAt lies between start and end, both bounds inclusive, in ascending startedAt order.
     * That order is what lets the loop end a date block whenever the formatted date changes. The
     * loading state is shown before the request, and the callback replaces it with either the
     * report or the error view.
     */
    public final void runQuery(final long start, final long end) {
        if (sessionsRef != null) {
            queryIdle = false;
            final Query query = sessionsRef.orderByChild("startedAt")
                    .startAt(start)
                    .endAt(end);
            Timber.d(
                    "query for %d, %d",
                    start,
                    end
            );
            setViewState(
                    2,
                    0,
                    0,
                    null
            );
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    // The list is rebuilt from scratch on every result, so the header row is
                    // always at index 0.
                    reportItems.clear();
                    final Report reportStrategy = reportType.strategy;
                    // First row displays basic header.
                    reportItems.add(
                            new ReportHeaderRow(
                                    ExportDataActivity.this,
                                    reportType.labelRes,
                                    dateRange,
                                    start,
                                    end,
                                    tagsFilter,
                                    tagMatcher
                            )
                    );
                    // Running per-day and overall counters; the per-day ones are reset each time
                    // the date changes.
                    String lastDate = null;
                    int lastDateSessionCount = 0;
                    long lastDateSessionTotalDuration = 0;
                    int totalSessionCount = 0;
                    long totalSessionDuration = 0;
                    final boolean isFiltered = !tagsFilter.isEmpty();
                    // Daily summary reports keep the date headers and day totals but leave out the
                    // individual session rows.
                    final boolean showSessionDetails = !(reportStrategy instanceof DailySummaryReport);
                    final boolean is24ClockTime = DateFormat.is24HourFormat(ExportDataActivity.this);
                    Timber.d(
                            "Processing dataSnapshot: %s",
                            dataSnapshot
                    );
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Timber.d(
                                " - %s",
                                snapshot
                        );
                        final Session session = snapshot.getValue(Session.class);
                        // Sessions in any other state are skipped and count towards no total.
                        if (session.getState() == SessionState.FINISHED) {
                            final Set<Tag> itemTags = new HashSet<>();
                            // Each child of tags maps a tag id, its key, to a label; both are
                            // rebuilt here as Tag objects for matching and display.
                            for (DataSnapshot tagSnapshot : snapshot.child("tags").getChildren()) {
                                final String tagId = tagSnapshot.getKey();
                                final String tagName = tagSnapshot.getValue(String.class);
                                final Tag tag = new Tag();
                                tag.setUuid(tagId);
                                tag.setLabel(tagName);
                                itemTags.add(tag);
                            }
                            final boolean tagMatch;
                            // Three cases: an empty filter lets every session match; a non-empty
                            // filter with a null condition also lets every session match;
                            // otherwise the condition decides.
                            if (isFiltered) {
                                if (tagMatcher != null) {
                                    tagMatch = tagMatcher.matches(
                                            itemTags,
                                            tagsFilter
                                    );
                                }
                                else {
                                    tagMatch = true;
                                }
                            }
                            else {
                                tagMatch = true;
                                Timber.d("filter not applied");
                            }
                            if (tagMatch) {
                                // Sessions are grouped by this formatted day string in the
                                // device's locale and time zone, not by the raw timestamp.
                                final String sessionDate = DateUtils.formatDateTime(
                                        ExportDataActivity.this,
                                        session.getStartedAt(),
                                        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR
                                                | DateUtils.FORMAT_SHOW_DATE
                                );
                                // The first matching session opens the first date block.
                                if (lastDate == null) {
                                    reportItems.add(new DateHeaderRow(
                                            sessionDate,
                                            showSessionDetails
                                    ));
                                    lastDate = sessionDate;
                                }

                                // A new day ends the previous block with its summary row and opens
                                // a fresh header; the per-day counters then start again from zero.
                                if (!sessionDate.equals(lastDate)) {
                                    reportItems.add(new DaySummaryRow(
                                            lastDate,
                                            lastDateSessionCount,
                                            lastDateSessionTotalDuration
                                    ));
                                    reportItems.add(new DateHeaderRow(
                                            sessionDate,
                                            showSessionDetails
                                    ));
                                    lastDate = sessionDate;
                                    lastDateSessionCount = 0;
                                    lastDateSessionTotalDuration = 0;
                                }

                                if (showSessionDetails) {
                                    reportItems.add(new SessionRow(
                                            session,
                                            itemTags,
                                            is24ClockTime
                                    ));
                                }

                                lastDateSessionCount += 1;
                                totalSessionCount += 1;
                                // Duration is finishedAt minus startedAt, in whatever unit Session
                                // stores them, and the same value is added to both the day total
                                // and the overall total.
                                final long duration = session.getFinishedAt() - session.getStartedAt();
                                lastDateSessionTotalDuration += duration;
                                totalSessionDuration += duration;
                            }
                            else {
                                Timber.d("No match, skipping record");
                            }
                        }
                    }
                    Timber.d("Query processing finished.");
                    // Mind the last date summary row
                    if (lastDate != null) {
                        // Skipped when nothing matched, so an empty report has no date blocks at
                        // all.
                        reportItems.add(new DaySummaryRow(
                                lastDate,
                                lastDateSessionCount,
                                lastDateSessionTotalDuration
                        ));
                    }
                    // And total summary row
                    reportItems.add(
                            1,
                            new TotalSummaryRow(
                                    totalSessionCount,
                                    totalSessionDuration
                            )
                    );
                    // The total row sits at index 1, under the header, because it is inserted
                    // there only after the loop, once the totals are known. Example: day A with 10
                    // and 20 minute sessions and day B with 30 gives header, total (3, 60), A
                    // header, two session rows, A summary (2, 30), B header, one session row, B
                    // summary (1, 30), bottom. With no matches the list is header, total (0, 0),
                    // bottom.
                    reportItems.add(new ReportBottomRow());
                    // The adapter reads reportItems directly, so this call is what makes the
                    // rebuilt list appear.
                    reportAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                    setViewState(
                            1,
                            0,
                            0,
                            null
                    );
                }

                @Override
                public void onCancelled(final DatabaseError databaseError) {
                    // The retry listener keeps the start and end of this failed query, so a retry
                    // repeats exactly those bounds.
                    setViewState(
                            3,
                            R.string.activity_export_data_btn_retry,
                            R.string.activity_export_data_db_query_cancelled,
                            new ExportRangeRetryListener(
                                    ExportDataActivity.this,
                                    start,
                                    end
                            )
                    );
                }
            });
        }
    }

    /**
     * Set the view state of this activity: 1 shows the report, 2 the loading indicator and 3 the error view.
     *
     * @param viewState the view state.
     */
    public final void setViewState(final int viewState, int buttonLabelRes, int errorMessageRes,
                                   final ErrorInfoView.OkClickListener okClickListener) {
        // The branch is chosen by viewState - 1, not by the raw value.
        switch (viewState - 1) {
            // Values outside 1 to 3 match no case and leave every view unchanged.
            case 0:
                mListView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mFab.setVisibility(View.VISIBLE);
                break;

            case 1:
                mListView.setVisibility(View.INVISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mFab.setVisibility(View.INVISIBLE);
                mErrorInfoView.setVisibility(View.GONE);
                break;

            // Only this error state uses the label, message and listener arguments; the other
            // callers pass 0 and null.
            case 2:
                mListView.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mFab.setVisibility(View.GONE);
                mErrorInfoView.setVisibility(View.VISIBLE);
                mErrorInfoView.setMessage(errorMessageRes);
                mErrorInfoView.mOkButton.setText(buttonLabelRes);
                mErrorInfoView.okClickListener = okClickListener;
                break;
        }
    }

    @Override
    public void onTokenExpired() {
        // Replaces the report with a not-authorized error whose OK button goes to an
        // EventDispatcher for this activity.
        setViewState(
                3,
                android.R.string.ok,
                R.string.activity_export_data_not_authorized,
                new EventDispatcher(this)
        );
    }

    /**
     * Clears the applied tag filter and reloads the report.
     */
    @Override
    public void onClearFilter() {
        // Only the tag set is cleared and tagMatcher is kept; this has no effect on results,
        // because an empty set matches every session.
        tagsFilter.clear();
        reloadData();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 147 is the request code onTagsSelected gives the edition check. The activity is
        // recreated, and its @State fields come back through Icepick in onCreate.
        if (requestCode == 147) {
            this.recreate();
        }
        else {
            super.onActivityResult(
                    requestCode,
                    resultCode,
                    data
            );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(
                R.menu.activity_export_data,
                menu
        );
        return true;
    }

    /**
     * Only the info item is handled here: it shows a message dialog whose OK button just dismisses
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.activity_export_data_menu_action_info) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.activity_export_data_menu_action_info_message);
            builder.setPositiveButton(
                    android.R.string.ok,
                    null
            );
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The selection is not applied here. The condition, projects and tags are packed into an
     * ExportCallback and passed through the edition check with request code 147, together with
     * queryIdle.
     */
    @Override
    public void onTagsSelected(final int requestCode, final Collection<Tag> projects, final Collection<Tag> tags,
                               final TagFilterCondition tagFilterCondition) {
        EditionManager.checkPaidVersion(
                this,
                147,
                EditionManager.Edition.STANDARD,
                new ExportCallback(
                        this,
                        tagFilterCondition,
                        projects,
                        tags
                ),
                queryIdle
        );
    }

    /**
     * Works on reportItems itself, not a copy. super gets no backing list, so the count and the
     * items come only from the overridden methods, and each row inflates and binds itself through
     * its own layoutRes and bindView.
     */
    public class ReportAdapter extends ArrayAdapter {

        public final List<ExportRow> items;
        public final LayoutInflater  inflater;

        public ReportAdapter(final Context context, final List<ExportRow> reportItems) {
            super(
                    context,
                    0
            );
            this.items = reportItems;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(final int position) {
            return items.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every value from getItemViewType to lie in [0, this count).
            // Row types (ExportRow.type) run from 1 to 7.
            return 7;
        }

        @Override
        public int getItemViewType(final int position) {
            // Maps row types 1 to 7 onto 0 to 6, the range that getViewTypeCount allows.
            return items.get(position).type - 1;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ExportRow item = items.get(position);
            final int layoutRes = item.layoutRes;
            final View view;
            // A recycled view is reused only if the layout it came from, stored under
            // tag_layout_res_id, equals this row's layout; otherwise a new view is inflated and
            // tagged. The check compares the boxed Integer resource ids with equals.
            if (convertView == null || !convertView.getTag(R.id.tag_layout_res_id)
                                                   .equals(layoutRes)) {
                if (convertView != null) {
                    Timber.d(
                            "convertView does not match: %d != %d",
                            R.id.tag_layout_res_id,
                            layoutRes
                    );
                }
                view = inflater.inflate(
                        layoutRes,
                        parent,
                        false
                );
                view.setTag(
                        R.id.tag_layout_res_id,
                        layoutRes
                );
            }
            else {
                view = convertView;
            }
            // Binding runs for new and recycled views alike, so bindView has to set every part of
            // the row it shows.
            item.bindView(view);

            return view;
        }
    }

    /**
     * Gives TagsView the live tagsFilter set rather than a copy, together with the support
     * fragment manager and a filter dialog built from the current filter and condition.
     */
    public class TagsCallback implements TagsView.FragmentManagerCallback, TagsView.DialogFragmentProvider {

        @Override
        public FragmentManager getDialogFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public Set<Tag> getSelectedTags() {
            return tagsFilter;
        }

        @Override
        public DialogFragment getDialogFragment() {
            return TagFilterDialogFragment.newInstance(
                    tagsFilter,
                    tagMatcher,
                    false
            );
        }
    }

}
