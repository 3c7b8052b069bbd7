/*
 * Bundles two objects so one class acts either as the manual-log dialog's date-change listener or
 * as a stats recalculation's failure listener. Each constructor sets first, second and type
 * together. Each callback casts the fields to one constructor's types, so an instance built by the
 * other constructor throws ClassCastException.
 */
package app.eventstore;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.Date;
import java.util.concurrent.ExecutorService;

import net.garvotec.android.apps.focustimer.fragment.dialog.ManuallyLogDialogFragment;
import net.garvotec.android.apps.focustimer.service.SessionStats;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;
import net.garvotec.android.apps.focustimer.service.StatsWidgetProvider;

import app.util2.CommonUtils;

import timber.log.Timber;

public final class DelegatingAction implements SingleDateAndTimePicker.OnDateChangedListener, OnFailureListener {
    /**
     * Records which constructor ran: 4 for the dialog pair, 5 for the stats pair.
     */
    public final int type;
    public final Object first;
    public final Object second;

    public DelegatingAction(ManuallyLogDialogFragment manuallyLogDialogFragment, AlertDialog dialog) {
        this.type = 4;
        this.first = manuallyLogDialogFragment;
        this.second = dialog;
    }

    public DelegatingAction(SessionStats sessionStats, StatsReCalculationService statsReCalculationService) {
        this.type = 5;
        this.first = sessionStats;
        this.second = statsReCalculationService;
    }

    @Override
    public void onFailure(Exception exc) {
        SessionStats sessionStats = (SessionStats) this.first;
        StatsReCalculationService statsReCalculationService = (StatsReCalculationService) this.second;
        // Failure ends the run as cancellation does: the flag is cleared, widgets update,
        // last-updated is set to now and the service stops; the exception is logged with its
        // trace.
        sessionStats.refreshing = false;
        CommonUtils.sendWidgetUpdate(statsReCalculationService, 0, StatsWidgetProvider.class);
        Timber.e(exc, "Authentication failure");
        SessionStats.getInstance(statsReCalculationService.getApplicationContext()).setLastUpdatedOn(System.currentTimeMillis());
        statsReCalculationService.stopSelf();
    }

    @Override
    public void onDateChanged(String str, Date date) {
        ManuallyLogDialogFragment manuallyLogDialogFragment = (ManuallyLogDialogFragment) this.first;
        AlertDialog dialog = (AlertDialog) this.second;
        // Both pickers are reread instead of using the passed date, so the label and positive
        // button reflect the whole span.
        manuallyLogDialogFragment.updateDurationLabel(manuallyLogDialogFragment.mMessageIconImageView, manuallyLogDialogFragment.mMessageTextView, manuallyLogDialogFragment.mDateAndTimePickerStart.getDate(), manuallyLogDialogFragment.mDateTimePickerEnd.getDate(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
