/*
 * Runs the follow-up for a spinner choice on the export screen once EditionManager calls back. The
 * report-type path stores the chosen type and queries the current range again. The date-range path
 * opens a range picker, applies a range that is already stored, or switches to a preset period,
 * and then queries the activity for the resulting millisecond bounds. The picker's callback,
 * TokenStoreTask, later sets the custom range and runs the query itself.
 */
package app.upload;

import app.ui.EnumSpinnerAdapter;

import android.widget.ArrayAdapter;

import app.callbacks.ReportTypeSelectedListener;
import app.callbacks.DateRangeSelectedListener;
import app.callbacks.RangePickerCancelListener;
import app.focustimer.core.EditionManager;
import app.focustimer.core.ThemeUtils;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import report.ReportType;

import java.util.Calendar;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * Kinds 1 and 2 are built with the report-type and date-range spinner listeners and are used
 * through onAllowed.
 */
public final class SelectionDispatcher implements EditionManager.Callback {

    @Override
    public void onAllowed() {
        // Only kind 1 is the report-type path; kind 2, and any other value, take the date-range
        // branch.
        switch (kind) {
            case 1:
                {
                    ReportTypeSelectedListener listener = (ReportTypeSelectedListener) this.target;
                    ArrayAdapter adapter = (EnumSpinnerAdapter) this.adapter;
                    // The type at the spinner position recorded at construction is stored before
                    // querying, so the query uses it.
                    listener.activity.reportType = (ReportType) adapter.getItem(this.index);
                    listener.activity.queryCurrentRange();
                    return;
                }
            default:
                {
                    DateRangeSelectedListener listener = (DateRangeSelectedListener) this.target;
                    EnumSpinnerAdapter adapter = (EnumSpinnerAdapter) this.adapter;
                    int index = this.index;
                    DateRange period = (DateRange) adapter.getItem(index);
                    ExportDataActivity activity;
                    long from;
                    long to;
                    if (period.mIsCustom) {
                        ExportDataActivity current = listener.activity;
                        // When the flag is set, the range already stored on the activity is
                        // applied and queried instead of opening the picker.
                        if (!current.pendingCustomRange) {
                            // no range chosen yet: ask for one, starting at today's date
                            TokenStoreTask callback = new TokenStoreTask(listener, adapter);
                            Calendar instance = Calendar.getInstance();
                            // Both start and end are set to today.
                            int year = instance.get(Calendar.YEAR);
                            int month = instance.get(Calendar.MONTH);
                            int day = instance.get(Calendar.DAY_OF_MONTH);
                            SmoothDateRangePickerFragment dialog = SmoothDateRangePickerFragment.newInstance(callback, year, month, day);
                            dialog.setThemeDark(false);
                            dialog.setAccentColor(-1);
                            dialog.vibrate(true);
                            dialog.dismissOnPause(false);
                            // This replaces the earlier accent with the theme's primary colour.
                            dialog.setAccentColor(ThemeUtils.getThemeAttributeValue(listener.activity, R.attr.colorPrimary));
                            dialog.setOnCancelListener(new RangePickerCancelListener(listener));
                            dialog.show(listener.activity.getFragmentManager(), "smoothDateRangePicker");
                            // Returning after show leaves the query to TokenStoreTask once a range
                            // is picked.
                            return;
                        }
                        // The flag is cleared so that the next custom selection opens the picker
                        // again.
                        current.pendingCustomRange = false;
                        adapter.setRange(current.rangeStart, current.rangeEnd);
                        activity = listener.activity;
                        from = activity.rangeStart;
                        to = activity.rangeEnd;
                    } else {
                        // A preset period clears any custom state: the flag is reset, both range
                        // bounds are zeroed and the adapter's range is reset.
                        listener.activity.pendingCustomRange = false;
                        adapter.setRange(0L, 0L);
                        ExportDataActivity current = listener.activity;
                        current.dateRange = period;
                        current.rangeStart = 0L;
                        current.rangeEnd = 0L;
                        Timber.d("item selected: %d -> %s", index, listener.activity.dateRange);
                        activity = listener.activity;
                        // Unlike the custom branch, these bounds are computed by the preset period
                        // from the activity rather than read from stored fields.
                        from = activity.dateRange.getStartMillis(activity);
                        ExportDataActivity latest = listener.activity;
                        to = latest.dateRange.getEndMillis(latest);
                    }
                    // Both the reused custom range and the preset period reach this single query.
                    activity.runQuery(from, to);
                    return;
                }
        }
    }

    /**
     * Kind, target, adapter and index are captured at construction so that onAllowed can act on
     * the selection later.
     */
    public final int kind;
    private final Object target;
    final private  int index;

    public SelectionDispatcher(ReportTypeSelectedListener listener, EnumSpinnerAdapter adapter, int index) {
        this.kind = 1;
        this.target = listener;
        this.adapter = adapter;
        this.index = index;
    }

    public SelectionDispatcher(DateRangeSelectedListener listener, EnumSpinnerAdapter adapter, int index) {
        this.kind = 2;
        this.target = listener;
        this.adapter = adapter;
        this.index = index;
    }

    private final Object adapter;

}
