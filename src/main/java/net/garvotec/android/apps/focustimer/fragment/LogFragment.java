/*
 * Shows the signed-in user's finished sessions for one week on a calendar grid, optionally
 * filtered by tags. onStart opens the sessions/<uid> node, and watchDateRange attaches a
 * SessionsListener to a startedAt query for the chosen week. Each snapshot rebuilds blockList and
 * calls refreshFilteredSchedule, which applies selectedTags and filterCondition and hands the
 * result to the calendar. The week range survives recreation through the saved-state bundle, while
 * the tag filter is kept in preferences by saveTagFilter and read back in onCreateView. Dialog
 * callbacks write sessions back to the database, and onStop detaches the query listener and the
 * tag subscription.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.util2.CommonUtils;

import app.callbacks.ConfirmRemovalListener;
import app.callbacks.GoogleSignInActivity;
import app.callbacks.UiRunnable;

import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.TagsSync;
import app.focustimer.core.ThemeUtils;

import filter.TagFilterCondition;

import app.export.ReportHeaderRow;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.fragment.dialog.ManuallyLogDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagFilterDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagPickerDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.CalendarGridView;
import net.garvotec.android.apps.focustimer.view.FilterEnabledView;
import net.garvotec.android.apps.focustimer.view.ScheduleCalendarView;

import net.garvotec.android.apps.focustimer.model.DemoData;
import net.garvotec.android.apps.focustimer.utils.CalendarUtils;

import schedule.Schedule;
import schedule.ScheduleBlock;

import app.settings.TagClickListener;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import androidx.core.util.Pair;

import timber.log.Timber;

public class LogFragment extends BaseFragment
        implements ManuallyLogDialogFragment.SessionCallback, WorkingBlockDetailDialogFragment.OnSessionChangedListener,
                   TagFilterDialogFragment.TagFilterListener {

    /**
     * Bundle keys for the displayed week; each is prefixed with the class name so it cannot clash
     * with keys written by the base class.
     */
    public static final String KEY_RANGE_START = LogFragment.class.getName() + ".savedState." + "RANGE_START";
    public static final String KEY_RANGE_END = LogFragment.class.getName() + ".savedState." + "RANGE_END";

    public final TagsSync tagsSync = new TagsSync();
    /**
     * An empty set means no filter: refreshFilteredSchedule then shows every block and hides the
     * filter banner.
     */
    public final Set<Tag> selectedTags = new HashSet<>();
    public TagFilterCondition filterCondition = TagFilterCondition.OR;
    /**
     * Unfiltered blocks for the watched week, each paired with its session's tags;
     * SessionsListener rebuilds it and refreshFilteredSchedule only reads it.
     */
    public final BlockList blockList = new BlockList();
    /**
     * Set in onCreate, before onCreateView and the week buttons use it to compute week bounds.
     */
    public boolean mondayFirst;

    @BindView(R.id.fragment_log_calendar_view)
    public ScheduleCalendarView mCalendarView;
    @BindView(R.id.fragment_log_time_range)
    public TextView mDateRange;
    @BindView(R.id.fragment_log_week_prev)
    public ImageButton mPrevWeekImageButton;
    @BindView(R.id.fragment_log_week_next)
    public ImageButton mNextWeekImageButton;
    @BindView(R.id.fragment_log_filter_enabled_view)
    public FilterEnabledView mFilterEnabledView;
    @BindView(R.id.invalidRecordsFound)
    public View mInvalidRecordsFoundInfo;

    public Query rangeWatcher;
    public ValueEventListener rangeWatcherListener;
    public DatabaseReference sessionsReference;
    /**
     * Boxed so that null can mean not yet chosen; onCreateView fills them and watchDateRange
     * replaces them on every week change.
     */
    public Long rangeStart, rangeEnd;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_log;
    }

    /**
     * Keeps each block beside its tag set so filtering can run again, for example after a filter
     * change, without another database read.
     */
    public static class BlockList {
        public final Collection<Pair<ScheduleBlock, Set<Tag>>> blocks = new ArrayList<>();

        public static void addBlock(BlockList list, Set<Tag> tags, ScheduleBlock block) {
            list.blocks.add(new Pair<>(block, tags));
        }
    }

    /**
     * Registered with the calendar; a tapped session block reads its tags through this fragment's
     * sessionsReference and opens the detail dialog (see CalendarGridView and
     * WorkingBlockTagsCallback).
     */
    public static class SessionClickListener implements CalendarGridView.OnEntryClickedListener {
        public final LogFragment logFragment;

        public SessionClickListener(LogFragment logFragment) {
            this.logFragment = logFragment;
        }
    }

    @Override
    public void requestDemoData() {
        super.requestDemoData();

        // Demo sessions go straight into the calendar and bypass blockList and the tag filter;
        // with an empty tag set each colour comes from the session type alone.
        Schedule schedule = new Schedule();

        for (Session session : DemoData.getSessions()) {
            if (session.getState() == SessionState.FINISHED) {
                int sessionColor = getSessionColor(session, Collections.<Tag>emptySet());
                schedule.add(toBlock(session, sessionColor));
            }
        }

        mCalendarView.setSchedule(schedule);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.d("Restoring from %s", savedInstanceState==null?"null": savedInstanceState.toString());

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // A saved bundle wins; otherwise only null fields are filled, so an instance that already
        // holds a week keeps it when its view is rebuilt.
        if (savedInstanceState != null) {
            //noinspection ConstantConditions
            rangeStart = savedInstanceState.getLong(KEY_RANGE_START);
            rangeEnd = savedInstanceState.getLong(KEY_RANGE_END);
        } else {
            if (rangeEnd == null) {
                // Both bounds come from the current time, so the first view is the week containing
                // today under the user's first-day-of-week setting.
                rangeEnd = CalendarUtils.getWeekEndAt(mondayFirst, System.currentTimeMillis());
            }
            if (rangeStart == null) {
                rangeStart = CalendarUtils.getWeekStartAt(mondayFirst, System.currentTimeMillis());
            }
        }

        mCalendarView.setOnEntryClickedListener(new SessionClickListener(this));
        mCalendarView.setEmptyCellSelectionAllowed(false);

        int officeHoursFrom = PreferencesHelper.getIntPreference(getContext(), R.string.preferences_key_office_hours_from);
        int officeHoursTo = PreferencesHelper.getIntPreference(getContext(), R.string.preferences_key_office_hours_to);
        CalendarGridView calendarGridView = mCalendarView.mCalendarGridView;
        calendarGridView.setMondayIsFirstDayOfTheWeek(mondayFirst);
        calendarGridView.startHour = officeHoursFrom;
        calendarGridView.endHour = officeHoursTo;
        // height of the displayed hours as a share of the full day
        calendarGridView.calendarWidth = calendarGridView.getVisibleHours() * calendarGridView.fullHoursWidth / 24;
        calendarGridView.requestLayout();
        calendarGridView.invalidate();

        mFilterEnabledView.setInteractionListener(new FilterEnabledView.InteractionListener() {
            @Override
            public void onCloseClicked() {
                onClearFilter();
            }
        });

        selectedTags.clear();
        String stringPreference = PreferencesHelper
                .getStringPreference(getContext(), R.string.preferences_key_log_fragment_tags_filter);
        // A null or blank preference leaves selectedTags empty, which means no filter; otherwise
        // it must hold the JSON array that saveTagFilter writes.
        if (stringPreference != null && !stringPreference.trim().isEmpty()) {
            Gson gson = new Gson();
            Tag[] tags = gson.fromJson(stringPreference, Tag[].class);
            //noinspection ManualArrayToCollectionCopy
            for (Tag tag : tags) {
                selectedTags.add(tag);
            }
        }
        // The stored value must be the name of a TagFilterCondition constant, as saveTagFilter
        // writes it with name(); any other string makes valueOf throw.
        filterCondition = TagFilterCondition
                .valueOf(PreferencesHelper.getStringPreference(getContext(), R.string.preferences_key_log_fragment_tags_filtering_condition));
        tagsSync.applyStoredTagSettings(selectedTags, false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_RANGE_START, rangeStart);
        outState.putLong(KEY_RANGE_END, rangeEnd);
        Timber.d("Saved state is: %s", outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Any stored value other than exactly MONDAY leaves mondayFirst false.
        mondayFirst = PreferencesHelper
                .getStringPreference(getContext(), R.string.preferences_key_first_day_of_week)
                .equals("MONDAY");
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_log, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.fragment_log_manually_log_time: {
                // Passing nulls opens the dialog for a new entry; onSessionConfirmed receives the
                // result through the target fragment, and request code 1 marks it.
                final ManuallyLogDialogFragment fragment = ManuallyLogDialogFragment.newInstance(null, null);
                fragment.setTargetFragment(LogFragment.this, 1);
                fragment.show(getFragmentManager(), ManuallyLogDialogFragment.CLASS_NAME);
                break;
            }
            case R.id.fragment_log_filter: {
                // The dialog starts from the current tags and condition and reports back through
                // onTagsSelected with request code 3.
                TagFilterDialogFragment fragment = TagFilterDialogFragment
                        .newInstance(selectedTags, filterCondition, false);
                fragment.setTargetFragment(LogFragment.this, 3);
                fragment.show(getFragmentManager(), TagPickerDialogFragment.FRAGMENT_TAG);
                break;
            }
            case R.id.fragment_log_export: {
                Intent startExportActivity = new Intent(getContext(), ExportDataActivity.class);
                startActivity(startExportActivity);
                break;
            }
        }
        // Every branch falls through to the base implementation, whose return value is passed on
        // unchanged.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A nonzero colour on a tag of type P wins at once and ends the loop; otherwise the last
     * nonzero colour among the other tags in set iteration order is kept. Example: with the order
     * [T red, P blue, T green] the result is blue; with [T red, T green] it is green. Zero counts
     * as no colour.
     */
    public final int getSessionColor(Session session, Set<Tag> tags) {
        Integer colorTag = null;
        for (Tag tag : tags) {
            if (!"P".equals(tag.getType())) {
                if (tag.getColor() != 0) {
                    colorTag = tag.getColor();
                }
            } else {
                if (tag.getColor() != 0) {
                    colorTag = tag.getColor();
                    break;
                }
            }
        }

        if (colorTag != null) {
            return colorTag;
        }

        int sessionColor;
        SessionType sessionType = session.getSessionTypeEx();
        // A session without a type is coloured as WORK.
        if (sessionType == null) {
            sessionType = SessionType.WORK;
        }
        // keyed by the ordinal of the session type, WORK being 0
        switch (sessionType.ordinal()) {
            // Ordinals 0 and 3 both map to the accent colour and 1 and 2 to the light gray; any
            // other ordinal throws.
            case 0:
                sessionColor = ThemeUtils.getThemeAttributeValue(getContext(), R.attr.colorAccent);
                break;
            case 1:
            case 2:
                sessionColor = ThemeUtils.getThemeAttributeValue(getContext(), R.attr.colorGrayExtraLight);
                break;
            case 3:
                sessionColor = ThemeUtils.getThemeAttributeValue(getContext(), R.attr.colorAccent);
                break;
            default:
                throw new AssertionError("Unexpected session state: " + sessionType);
        }
        return sessionColor;
    }

    @Override
    public void onSessionConfirmed(Session session) {
        // The session is written under its uuid, replacing any data already at that key. Before
        // onStart there is no reference, so the entry is logged and dropped.
        if (sessionsReference != null) {
            DatabaseReference sessionRef = sessionsReference.child(session.getUuid());
            sessionRef.setValue(session);
        } else {
            Timber.e(new NullPointerException("mSessionsReference is null"));
        }
    }

    public final void refreshFilteredSchedule(boolean containsInvalidSessions) {
        final Schedule schedule = new Schedule();
        long totalFilteredTimeInMillis = 0;
        int numberOfFilteredBlocks = 0;
        // Blocks pass when no tags are selected or the condition matches their tags against the
        // selection. A session split at midnight adds two blocks, so it counts twice in
        // numberOfFilteredBlocks.
        for (Pair<ScheduleBlock, Set<Tag>> blockWithTags : blockList.blocks) {
            if (selectedTags.isEmpty() || filterCondition
                    .matches(blockWithTags.second, selectedTags)) {
                final ScheduleBlock block = blockWithTags.first;
                // Durations come from whole minutes of the day: a block from minute 540 to 600
                // adds 60 * 60 * 1000 = 3,600,000 ms; the L suffix makes the last step long
                // arithmetic.
                totalFilteredTimeInMillis += (block.endMinute - block.startMinute) * 60 * 1000L;
                numberOfFilteredBlocks++;
                schedule.add(block);
            }
        }
        mCalendarView.setSchedule(schedule);
        if (selectedTags.isEmpty()) {
            mFilterEnabledView.setVisibility(View.GONE);
        } else {
            mFilterEnabledView.setVisibility(View.VISIBLE);
            mFilterEnabledView.setNumberOfBlocks(numberOfFilteredBlocks);
            mFilterEnabledView.setTotalTime(totalFilteredTimeInMillis);
            String filterDescription = ReportHeaderRow.buildFilterText(mFilterEnabledView.getContext(), selectedTags,
                    filterCondition);
            mFilterEnabledView.mFilteredTags.setText(filterDescription);
        }
        // The filter callbacks pass false, so the invalid-records notice stays hidden until the
        // next snapshot recomputes it.
        mInvalidRecordsFoundInfo.setVisibility(containsInvalidSessions ? View.VISIBLE : View.GONE);
        if (containsInvalidSessions) {
            mInvalidRecordsFoundInfo.setOnClickListener(new TagClickListener(LogFragment.this));
        }
    }

    /**
     * Writes the tags in the form onCreateView reads back with Gson.fromJson, and the condition as its
     * enum name.
     */
    public final void saveTagFilter(Set<Tag> selectedTags) {
        PreferencesHelper.putStringPreference(getContext(), R.string.preferences_key_log_fragment_tags_filter,
                new Gson().toJson(selectedTags));
        PreferencesHelper
                .putStringPreference(getContext(), R.string.preferences_key_log_fragment_tags_filtering_condition,
                        filterCondition.name());
    }

    @Override
    public void onClearFilter() {
        // Also reached from the close button of the filter banner set up in onCreateView; the
        // empty set is saved so the cleared filter also holds after recreation.
        selectedTags.clear();
        saveTagFilter(selectedTags);
        refreshFilteredSchedule(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must be a GoogleSignInActivity with a signed-in user; requireNonNull
        // throws otherwise.
        FirebaseUser currentUser = ((GoogleSignInActivity) getActivity()).firebaseAuth.getCurrentUser();
        Objects.requireNonNull(currentUser, "user");

        //noinspection ConstantConditions
        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        final String uid = CommonUtils.findFirebaseUid((currentUser));
        Objects.requireNonNull(uid, "uid");

        // Every read and write in this fragment goes through this per-user node; it stays null
        // until this point, which is why onSessionConfirmed checks for it.
        sessionsReference = firebaseDatabase.getReference("sessions/" + uid);

        sessionsReference.keepSynced(true);

        tagsSync.subscribeForUser(firebaseDatabase, currentUser);
        // Runs only after sessionsReference is set, because watchDateRange builds its query on it.
        watchDateRange(rangeStart, rangeEnd);

        mCalendarView.postDelayed(new UiRunnable(this), 150);
    }

    /**
     * The previous listener is removed first, so only one query feeds blockList; the query
     * includes sessions whose startedAt lies between the two bounds, both ends included. Requires
     * sessionsReference, so it can run only after onStart.
     */
    public final void watchDateRange(long rangeStart, long rangeEnd) {
        if (rangeWatcher != null) {
            rangeWatcher.removeEventListener(rangeWatcherListener);
        }
        rangeWatcher = sessionsReference.orderByChild("startedAt").startAt(rangeStart).endAt(rangeEnd);
        Timber.d("Watching for path %s", sessionsReference.toString());
        rangeWatcher.keepSynced(true);
        rangeWatcherListener = new SessionsListener(this);

        rangeWatcher.addValueEventListener(rangeWatcherListener);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        // The labels are formatted with the user's short date format, for example 3/2/2025 —
        // 3/8/2025.
        mDateRange.setText(dateFormat.format(this.rangeStart) + " — " + dateFormat.format(this.rangeEnd));

        // The next button is hidden while the range reaches now or later, so the user cannot page
        // past the current week; INVISIBLE keeps its space in the layout.
        mNextWeekImageButton.setVisibility(this.rangeEnd >= System.currentTimeMillis()
                                           ? View.INVISIBLE
                                           : View.VISIBLE);
    }

    @OnClick(R.id.fragment_log_week_prev)
    public void onPrevWeekSelected() {
        // Shifting the start by seven days and then asking CalendarUtils for that week's bounds
        // keeps the range on week boundaries under the current mondayFirst setting.
        long newRangeStart = rangeStart - DateUtils.WEEK_IN_MILLIS;
        watchDateRange(CalendarUtils.getWeekStartAt(mondayFirst, newRangeStart),
                CalendarUtils.getWeekEndAt(mondayFirst, newRangeStart));
    }

    @OnClick(R.id.fragment_log_week_next)
    public void onNextWeekSelected() {
        long newRangeStart = rangeStart + DateUtils.WEEK_IN_MILLIS;
        watchDateRange(CalendarUtils.getWeekStartAt(mondayFirst, newRangeStart),
                CalendarUtils.getWeekEndAt(mondayFirst, newRangeStart));
    }

    /**
     * Uses the device's default time zone; for example 14:35 gives 14 * 60 + 35 = 875.
     */
    public final int getMinuteOfDay(long atMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(atMillis);
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /**
     * Monday is always 0 and Sunday always 6 here, whatever mondayFirst says; the index comes back
     * as a one-element array, the form ScheduleBlock takes.
     */
    public final int[] getDayOfWeekIndex(long atMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(atMillis);
        int index;
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                index = 0;
                break;
            case Calendar.TUESDAY:
                index = 1;
                break;
            case Calendar.WEDNESDAY:
                index = 2;
                break;
            case Calendar.THURSDAY:
                index = 3;
                break;
            case Calendar.FRIDAY:
                index = 4;
                break;
            case Calendar.SATURDAY:
                index = 5;
                break;
            case Calendar.SUNDAY:
                index = 6;
                break;
            default:
                throw new AssertionError();
        }

        return new int[]{
                index
        };
    }

    /**
     * Both minutes are placed on the start day, so this form suits only sessions that start and
     * finish on the same day; SessionsListener splits the others itself.
     */
    public final ScheduleBlock toBlock(Session session, int color) {
        return new ScheduleBlock(session.getUuid(), getMinuteOfDay(session.getStartedAt()),
                                 getMinuteOfDay(session.getFinishedAt()),
                                 getDayOfWeekIndex(session.getStartedAt()), session, color);
    }

    @Override
    public void onTagsSelected(int requestCode, Collection<Tag> projects, Collection<Tag> tags,
                               TagFilterCondition filterCondition) {
        // Projects and tags are merged into one set and filtered together under the chosen
        // condition.
        selectedTags.clear();
        selectedTags.addAll(projects);
        selectedTags.addAll(tags);
        this.filterCondition = filterCondition;
        saveTagFilter(selectedTags);
        refreshFilteredSchedule(false);
    }

    @Override
    public void onDeleteRequested(final Session session) {
        // Cancel does nothing; OK hands the session to ConfirmRemovalListener, which carries out
        // the removal.
        new androidx.appcompat.app.AlertDialog.Builder(getContext()).setTitle(R.string.fragment_manually_log_alert_dialog_delete_item_title).setMessage(
                R.string.fragment_manually_log_alert_dialog_delete_item_message)
                .setPositiveButton(android.R.string.ok, new ConfirmRemovalListener(LogFragment.this, session))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onSessionUpdated(Session session, Set<Tag> tags) {
        DatabaseReference sessionRef = sessionsReference.child(session.getUuid());
        sessionRef.keepSynced(true);
        // setValue on the session node replaces all its children, so the tags child must be
        // written after it; in the other order the tags would be lost.
        sessionRef.setValue(session);
        Map<String, String> tagMap = TimerFragment.toTagMap(tags);
        sessionRef.child("tags").setValue(tagMap);
        // Clears the highlighted block once the change is written.
        mCalendarView.setSelectedSchedule(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: the query listener and the tag subscription both stop while the
        // fragment is not visible.
        if (rangeWatcher != null && rangeWatcherListener != null) {
            rangeWatcher.removeEventListener(rangeWatcherListener);
        }
        tagsSync.unsubscribe();
    }
}
