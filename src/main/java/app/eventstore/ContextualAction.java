package app.eventstore;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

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

import v7.TokenRefresher;

/**
 * Holds two untyped values whose meaning depends on the constructor used. Each callback casts
 * first and second to the types its matching constructor stores, so calling a callback on an
 * instance built by another constructor throws ClassCastException.
 */
public final class ContextualAction implements EventStore.Function, o8.DeferredValue.Handler, t7.Action, app.focustimer.core.EditionManager.Callback, SingleDateAndTimePicker.OnDateChangedListener, h5.CancelListener {
    public final Object first;
    public final Object second;

    public ContextualAction(EventStore store, x2.TransportContext transportContext) {
        this.first = store;
        this.second = transportContext;
    }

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

    public ContextualAction(TokenRefresher tokenRefresher, ScheduledExecutorService scheduledExecutorService) {
        this.first = tokenRefresher;
        this.second = scheduledExecutorService;
    }

    public ContextualAction(ExecutorService executorService, TokenRefresher.Listener listener) {
        this.first = executorService;
        this.second = listener;
    }

    @Override
    public void handle(o8.ValueProvider provider) {
        ExecutorService executorService = (ExecutorService) this.first;
        TokenRefresher.Listener listener = (TokenRefresher.Listener) this.second;
        ((w6.TokenProvider) provider.get()).addTokenListener(new app.upload.TokenStoreTask(executorService, listener));
    }

    /**
     * Loads at most one batch of events for the transport context and attaches each event's
     * metadata rows. The list keeps its original order.
     */
    @Override
    public Object apply(Object obj) {
        ArrayList updated;
        EventStore store = (EventStore) this.first;
        x2.TransportContext transportContext = (x2.TransportContext) this.second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        ArrayList events = new ArrayList();
        Long contextId = store.getTransportContextId(database, transportContext);
        // With no stored row for this context, the events list stays empty and only the metadata
        // query below runs.
        if (contextId != null) {
            EventStore.withCursor(database.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(store.config.getLoadBatchSize())), new a3.EventRowReader(store, events, transportContext));
        }
        HashMap hashMap = new HashMap();
        // Builds a literal id list, e.g. ids 3 and 7 give "event_id IN (3,7)". With no events it
        // is "event_id IN ()".
        StringBuilder query = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            query.append(((PersistedEvent) events.get(i)).getId());
            if (i < events.size() - 1) {
                query.append(',');
            }
        }
        query.append(')');
        EventStore.withCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, query.toString(), null, null, null, null), new app.upload.CallbackAdapter(hashMap));
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent persistedEvent = (PersistedEvent) listIterator.next();
            if (hashMap.containsKey(persistedEvent.getId())) {
                x2.TransportEvent.Builder eventBuilder = persistedEvent.getEvent().toBuilder();
                for (EventStore.Metadata metadata : (Set<EventStore.Metadata>) hashMap.get(persistedEvent.getId())) {
                    eventBuilder.addMetadata(metadata.key, metadata.value);
                }
                long id = persistedEvent.getId();
                x2.TransportContext context = persistedEvent.getTransportContext();
                x2.TransportEvent event = eventBuilder.build();
                updated = events;
                // previousIndex() is the position of the element next() just returned. set()
                // replaces it without a structural change, so the iterator stays valid.
                updated.set(listIterator.previousIndex(), new StoredEvent(id, context, event));
            } else {
                updated = events;
            }
            events = updated;
        }
        return events;
    }

    /**
     * Ends a stats refresh the same way whether or not it succeeded. The refreshing flag is
     * cleared before the widget update so the widget redraws out of its refreshing state.
     */
    @Override
    public void onAuthCancelled() {
        SessionStats sessionStats = (SessionStats) this.first;
        StatsReCalculationService statsReCalculationService = (StatsReCalculationService) this.second;
        StatsReCalculationService.Companion companion = StatsReCalculationService.companion;
        sessionStats.refreshing = false;
        app.focustimer.core.CommonUtils.sendWidgetUpdate(statsReCalculationService, 0, StatsWidgetProvider.class);
        df.AppLog.info("Authentication cancelled");
        // The last-updated time is recorded even though no recalculation happened.
        SessionStats.getInstance(statsReCalculationService.getApplicationContext()).setLastUpdatedOn(System.currentTimeMillis());
        statsReCalculationService.stopSelf();
    }

    @Override
    public void onDateChanged(String str, Date date) {
        ManuallyLogDialogFragment manuallyLogDialogFragment = (ManuallyLogDialogFragment) this.first;
        AlertDialog dialog = (AlertDialog) this.second;
        manuallyLogDialogFragment.updateDurationLabel(manuallyLogDialogFragment.mMessageIconImageView, manuallyLogDialogFragment.mMessageTextView, manuallyLogDialogFragment.mDateAndTimePickerStart.getDate(), manuallyLogDialogFragment.mDateTimePickerEnd.getDate(), dialog.getButton(-1));
    }

    /**
     * Writes reportItems to a timestamped file under files/exports and offers it through a share
     * chooser.
     */
    @Override
    public void perform() {
        ExportDataActivity exportDataActivity = (ExportDataActivity) this.first;
        int[] selection = (int[]) this.second;
        DateRange dateRange = ExportDataActivity.DEFAULT_DATE_RANGE;
        // selection[0] is an ordinal of ExportFormat. A value outside its range throws
        // ArrayIndexOutOfBoundsException.
        pd.ExportFormat format = pd.ExportFormat.values()[selection[0]];
        List<ExportRow> list = exportDataActivity.reportItems;
        File file = new File(exportDataActivity.getFilesDir(), "exports");
        file.mkdirs();
        // The name has one-second resolution, so two exports within the same second write to the
        // same file. Locale.US keeps the digits ASCII.
        File exportFile = new File(file, new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + "." + format.extension);
        Uri uri = FileProvider.getUriForFile(exportDataActivity, exportDataActivity.getString(R.string.content_provider_authorities), exportFile);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(exportFile);
            // Only the first format is written. Any other format throws after the file is already
            // created, and the exception is not caught here.
            if (format.ordinal() != 0) {
                throw new UnsupportedOperationException("Export format " + format + " is not supported yet");
            }
            ExportColumns exportColumns = new ExportColumns();
            for (ExportRow exportRow : list) {
                exportRow.writeTo(exportDataActivity, fileWriter, exportColumns);
            }
        } catch (IOException e) {
            df.AppLog.error(e, "Error writing into exported file: %s", exportFile.getAbsolutePath());
            // A null uri marks the write as failed, so nothing is shared.
            uri = null;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException closeError) {
                    df.AppLog.logException(closeError);
                }
            }
        }
        if (uri != null) {
            // Flag 1 is read permission, both for this grant and for the intent, so the receiving
            // app can open the file.
            exportDataActivity.grantUriPermission(exportDataActivity.getPackageName(), uri, 1);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType(format.mimeType);
            intent.addFlags(1);
            exportDataActivity.startActivityForResult(Intent.createChooser(intent, exportDataActivity.getString(R.string.activity_export_data_share_intent_title)), 175);
            return;
        }
        df.AppLog.logError("Error while exporting data");
    }
}
