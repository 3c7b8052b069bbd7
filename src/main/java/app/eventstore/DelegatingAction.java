package app.eventstore;

import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import f7.SessionReport;

import java.util.Date;
import java.util.concurrent.ExecutorService;

import net.garvotec.android.apps.focustimer.fragment.dialog.ManuallyLogDialogFragment;
import net.garvotec.android.apps.focustimer.service.SessionStats;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;
import net.garvotec.android.apps.focustimer.service.StatsWidgetProvider;

import v7.TokenRefresher;

/**
 * type decides only what handle() does. The other callbacks cast first and second without checking
 * type, so each must be called only on an instance built by its matching constructor.
 */
public final class DelegatingAction implements EventStore.Function, o8.DeferredValue.Handler, u2.ScheduleCallback, SingleDateAndTimePicker.OnDateChangedListener, h5.FailureListener {
    public final int type;
    public final Object first;
    public final Object second;

    public DelegatingAction(h5.ResultSource resultSource, SessionReport report) {
        this.type = 2;
        this.first = resultSource;
        this.second = report;
    }

    public DelegatingAction(ExecutorService executorService, TokenRefresher.Listener listener) {
        this.type = 3;
        this.first = executorService;
        this.second = listener;
    }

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

    public DelegatingAction(o8.DeferredValue.Handler firstHandler, o8.DeferredValue.Handler secondHandler) {
        this.type = 1;
        this.first = firstHandler;
        this.second = secondHandler;
    }

    @Override
    public void handle(o8.ValueProvider provider) {
        switch (this.type) {
            case 1:
                o8.DeferredValue.Handler firstHandler = (o8.DeferredValue.Handler) this.first;
                o8.DeferredValue.Handler secondHandler = (o8.DeferredValue.Handler) this.second;
                o8.DeferredValue.Handler<Object> noopHandler = a7.DeferredProxy.NOOP_HANDLER;
                // Both handlers receive the same provider, in order. If the first throws, the
                // second never runs.
                firstHandler.handle(provider);
                secondHandler.handle(provider);
                return;
            // Type 3 ends up here, as does any type other than 1.
            default:
                ExecutorService executorService = (ExecutorService) this.first;
                TokenRefresher.Listener listener = (TokenRefresher.Listener) this.second;
                ((z6.TokenSource) provider.get()).addTokenListener(new r7.TokenListenerTask(executorService, listener));
                return;
        }
    }

    @Override
    public void onSchedule(Exception exc) {
        h5.ResultSource resultSource = (h5.ResultSource) this.first;
        SessionReport report = (SessionReport) this.second;
        app.model.codec.ReportSerializer serializer = l7.ReportTransportSender.SERIALIZER;
        if (exc != null) {
            resultSource.setException(exc);
        } else {
            resultSource.setResult(report);
        }
    }

    /**
     * Same cleanup as the cancelled path, except that the exception is logged. The last-updated
     * time is still set.
     */
    @Override
    public void onAuthFailure(Exception exc) {
        SessionStats sessionStats = (SessionStats) this.first;
        StatsReCalculationService statsReCalculationService = (StatsReCalculationService) this.second;
        StatsReCalculationService.Companion companion = StatsReCalculationService.companion;
        sessionStats.refreshing = false;
        app.focustimer.core.CommonUtils.sendWidgetUpdate(statsReCalculationService, 0, StatsWidgetProvider.class);
        df.AppLog.error(exc, "Authentication failure");
        SessionStats.getInstance(statsReCalculationService.getApplicationContext()).setLastUpdatedOn(System.currentTimeMillis());
        statsReCalculationService.stopSelf();
    }

    @Override
    public void onDateChanged(String str, Date date) {
        ManuallyLogDialogFragment manuallyLogDialogFragment = (ManuallyLogDialogFragment) this.first;
        AlertDialog dialog = (AlertDialog) this.second;
        manuallyLogDialogFragment.updateDurationLabel(manuallyLogDialogFragment.mMessageIconImageView, manuallyLogDialogFragment.mMessageTextView, manuallyLogDialogFragment.mDateAndTimePickerStart.getDate(), manuallyLogDialogFragment.mDateTimePickerEnd.getDate(), dialog.getButton(-1));
    }

    @Override
    public Object apply(Object obj) {
        EventStore store = (EventStore) this.first;
        x2.TransportContext transportContext = (x2.TransportContext) this.second;
        Long contextId = store.getTransportContextId((SQLiteDatabase) obj, transportContext);
        // With no stored context row there can be no events, so the query is skipped.
        if (contextId == null) {
            return Boolean.FALSE;
        }
        // LIMIT 1 stops at the first match. The result only says whether any event exists.
        return (Boolean) EventStore.withCursor(store.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()}), RowExistsReader.INSTANCE);
    }
}
