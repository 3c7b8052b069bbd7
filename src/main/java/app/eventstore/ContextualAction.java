/*
 * Pairs two untyped objects so one class can serve as three callbacks. As an export callback, it
 * writes report rows to a timestamped file and offers that file through a share chooser. As a
 * date-picker listener, it refreshes the manual-log dialog's duration label. As a cancellation
 * listener, it ends a stats recalculation. Each constructor fixes what first and second hold, and
 * each callback casts them back to those types, so registering an instance for a callback that
 * doesn't match its constructor throws ClassCastException.
 */
package app.eventstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.tasks.OnCanceledListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.fragment.dialog.ManuallyLogDialogFragment;
import net.garvotec.android.apps.focustimer.model.DateRange;
import net.garvotec.android.apps.focustimer.service.SessionStats;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;
import net.garvotec.android.apps.focustimer.service.StatsWidgetProvider;

import app.export.ExportColumns;
import app.export.ExportRow;
import app.util2.CommonUtils;

import timber.log.Timber;

import report.ExportFormat;

public final class ContextualAction implements app.focustimer.core.EditionManager.Callback, SingleDateAndTimePicker.OnDateChangedListener, OnCanceledListener {
    public final Object first;
    public final Object second;

    /**
     * selection[0] is later used as an index into ExportFormat.values(), so it must be in that
     * range when onAllowed runs.
     */
    public ContextualAction(ExportDataActivity exportDataActivity, int[] selection) {
        this.first = exportDataActivity;
        this.second = selection;
    }

    public ContextualAction(SessionStats sessionStats, StatsReCalculationService statsReCalculationService) {
        this.first = sessionStats;
        this.second = statsReCalculationService;
    }

    public ContextualAction(ManuallyLogDialogFragment manuallyLogDialogFragment, AlertDialog dialog) {
        this.first = manuallyLogDialogFragment;
        this.second = dialog;
    }

    @Override
    public void onCanceled() {
        SessionStats sessionStats = (SessionStats) this.first;
        StatsReCalculationService statsReCalculationService = (StatsReCalculationService) this.second;
        // Cancellation ends the recalculation: the refresh flag is cleared, widgets are asked to
        // update, the last-updated time is set to now and the service stops itself.
        sessionStats.refreshing = false;
        CommonUtils.sendWidgetUpdate(statsReCalculationService, 0, StatsWidgetProvider.class);
        Timber.i("Authentication cancelled");
        SessionStats.getInstance(statsReCalculationService.getApplicationContext()).setLastUpdatedOn(System.currentTimeMillis());
        statsReCalculationService.stopSelf();
    }

    @Override
    public void onDateChanged(String str, Date date) {
        ManuallyLogDialogFragment manuallyLogDialogFragment = (ManuallyLogDialogFragment) this.first;
        AlertDialog dialog = (AlertDialog) this.second;
        // The listener's own arguments are ignored; both pickers are reread, so a change to either
        // end recomputes the label and the positive button from the full range.
        manuallyLogDialogFragment.updateDurationLabel(manuallyLogDialogFragment.mMessageIconImageView, manuallyLogDialogFragment.mMessageTextView, manuallyLogDialogFragment.mDateAndTimePickerStart.getDate(), manuallyLogDialogFragment.mDateTimePickerEnd.getDate(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Override
    public void onAllowed() {
        ExportDataActivity exportDataActivity = (ExportDataActivity) this.first;
        int[] selection = (int[]) this.second;
        // For example, selection[0] of 0 picks the first constant, which is the only format the
        // writing step below accepts.
        ExportFormat format = ExportFormat.values()[selection[0]];
        List<ExportRow> list = exportDataActivity.reportItems;
        File exportDir = new File(exportDataActivity.getFilesDir(), "exports");
        exportDir.mkdirs();
        // The name has second precision, so two exports in the same second share a file name;
        // Locale.US keeps the digits ASCII.
        File exportFile = new File(exportDir, new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + "." + format.extension);
        Uri uri = FileProvider.getUriForFile(exportDataActivity, exportDataActivity.getString(R.string.content_provider_authorities), exportFile);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(exportFile);
            // The writer has already created the file, and UnsupportedOperationException is not an
            // IOException, so it leaves this method after the finally block closes the writer.
            if (format.ordinal() != 0) {
                throw new UnsupportedOperationException("Export format " + format + " is not supported yet");
            }
            // One ExportColumns instance is shared by every row written.
            ExportColumns exportColumns = new ExportColumns();
            for (ExportRow exportRow : list) {
                exportRow.writeTo(exportDataActivity, fileWriter, exportColumns);
            }
        } catch (IOException e) {
            Timber.e(e, "Error writing into exported file: %s", exportFile.getAbsolutePath());
            // A null uri marks the failure, so the share step is skipped and only the error is
            // logged.
            uri = null;
        } finally {
            // The writer is null only if its constructor threw, leaving nothing to close.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException closeError) {
                    Timber.e(closeError);
                }
            }
        }
        if (uri != null) {
            // Read permission is given both by this grant and by the intent, so the receiving app
            // can open the file.
            exportDataActivity.grantUriPermission(exportDataActivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(format.mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            exportDataActivity.startActivityForResult(Intent.createChooser(intent, exportDataActivity.getString(R.string.activity_export_data_share_intent_title)), 175);
            return;
        }
        Timber.e("Error while exporting data");
    }
}
