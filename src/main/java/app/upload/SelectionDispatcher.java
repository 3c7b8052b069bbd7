package app.upload;

import app.ui.EnumSpinnerAdapter;

import android.widget.ArrayAdapter;

import app.callbacks.ExportItemSelectedListener;
import app.callbacks.ExportItemSelectedListenerAlt;
import app.callbacks.RangePickerCancelListener;
import app.focustimer.core.EditionManager;
import app.focustimer.core.ThemeColors;

import datepicker.DateRangePickerDialog;

import exporting.ReportType;

import java.util.Calendar;

import logging.AppLog;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.model.ExportPeriod;

import sync.SynchronizationGuard;

import transport.TransportContext;

/**
 * Kind 0 is built with an Uploader and is used through call. Kinds 1 and 2 are built with spinner
 * listeners and are used through onItemClicked.
 */
public final class SelectionDispatcher implements SynchronizationGuard.CriticalSection, EditionManager.Callback {

    @Override
    public Object call() {
        Uploader uploader = (Uploader) this.target;
        TransportContext transportContext = (TransportContext) this.item;
        int index = this.index;
        // Passes index + 1 as the scheduler's second argument, the same way BackendSendTask passes
        // attempt + 1.
        uploader.scheduler.schedule(transportContext, index + 1);
        return null;
    }

    @Override
    public void onItemClicked() {
        switch (kind) {
            case 1:
                {
                    ExportItemSelectedListener listener = (ExportItemSelectedListener) this.target;
                    ArrayAdapter adapter = (EnumSpinnerAdapter) this.item;
                    // Kind 1 stores the report type at the clicked position and re-queries the
                    // current range.
                    listener.activity.reportType = (ReportType) adapter.getItem(this.index);
                    listener.activity.queryCurrentRange();
                    return;
                }
            default:
                {
                    ExportItemSelectedListenerAlt listener = (ExportItemSelectedListenerAlt) this.target;
                    EnumSpinnerAdapter adapter = (EnumSpinnerAdapter) this.item;
                    int index = this.index;
                    ExportPeriod period = (ExportPeriod) adapter.getItem(index);
                    ExportDataActivity activity;
                    long from;
                    long to;
                    // A custom period loads only once a range is pending. Otherwise the picker
                    // opens and this call loads nothing.
                    if (period.isCustomRange) {
                        ExportDataActivity current = listener.activity;
                        if (!current.pendingCustomRange) {
                            // no range chosen yet: ask for one, starting at today's date
                            TokenStoreTask callback = new TokenStoreTask(listener, adapter);
                            DateRangePickerDialog dialog = new DateRangePickerDialog();
                            Calendar instance = Calendar.getInstance();
                            // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. Both
                            // start and end are set to today.
                            int year = instance.get(1);
                            int month = instance.get(2);
                            int day = instance.get(5);
                            dialog.callback = callback;
                            dialog.startDate.set(1, year);
                            dialog.startDate.set(2, month);
                            dialog.startDate.set(5, day);
                            dialog.endDate.set(1, year);
                            dialog.endDate.set(2, month);
                            dialog.endDate.set(5, day);
                            dialog.themeDark = false;
                            dialog.accentColor = -1;
                            dialog.vibrate = true;
                            dialog.dismissOnPause = false;
                            // Replaces the -1 set above with the theme's primary color.
                            dialog.accentColor = ThemeColors.resolveColor(listener.activity, R.attr.colorPrimary);
                            dialog.cancelListener = new RangePickerCancelListener(listener);
                            dialog.show(listener.activity.getFragmentManager(), "smoothDateRangePicker");
                            return;
                        }
                        // Consuming the pending flag means the next selection of the custom period
                        // opens the picker again.
                        current.pendingCustomRange = false;
                        adapter.setRange(current.customRangeFrom, current.customRangeTo);
                        activity = listener.activity;
                        from = activity.customRangeFrom;
                        to = activity.customRangeTo;
                    } else {
                        // A fixed period resets the pending flag, the custom bounds and the
                        // adapter range to 0 before computing its own start and end from the
                        // activity.
                        listener.activity.pendingCustomRange = false;
                        adapter.setRange(0L, 0L);
                        ExportDataActivity current = listener.activity;
                        current.selectedPeriod = period;
                        current.customRangeFrom = 0L;
                        current.customRangeTo = 0L;
                        AppLog.debug("item selected: %d -> %s", index, listener.activity.selectedPeriod);
                        activity = listener.activity;
                        from = activity.selectedPeriod.getStartMillis(activity);
                        ExportDataActivity latest = listener.activity;
                        to = latest.selectedPeriod.getEndMillis(latest);
                    }
                    // Both branches that reach this line load the chosen range. Only the picker
                    // path returns early.
                    activity.loadRange(from, to);
                    return;
                }
        }
    }

    public final int kind;
    private final Object target;
    final private  int index;

    public SelectionDispatcher(Uploader uploader, TransportContext transportContext, int index) {
        this.kind = 0;
        this.target = uploader;
        this.item = transportContext;
        this.index = index;
    }

    public SelectionDispatcher(ExportItemSelectedListener listener, EnumSpinnerAdapter adapter, int index) {
        this.kind = 1;
        this.target = listener;
        this.item = adapter;
        this.index = index;
    }

    public SelectionDispatcher(ExportItemSelectedListenerAlt listener, EnumSpinnerAdapter adapter, int index) {
        this.kind = 2;
        this.target = listener;
        this.item = adapter;
        this.index = index;
    }

    private final Object item;

}
