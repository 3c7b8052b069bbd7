// Holds the library-internal parts of EventDispatcher from the first version (datatransport event
// store, Crashlytics event proxy and report enqueueing, firebase-components provider, token
// callback kinds), kept out of the build.
package app.upload;

import analytics.EventProxy;

import android.util.Log;

import app.eventstore.EventStore;

import auth.TokenResult;

import crashlytics.ReportingCoordinator;
import crashlytics.SessionReport;

import crashreports.ReportPersistence;
import crashreports.SessionFileFilter;

import events.DisabledEventSource;
import events.EventHandler;
import events.EventSource;

import holders.ReferenceHolder;

import inject.DeferredProvider;
import inject.Provider;

import java.io.File;
import java.util.ArrayList;

import services.ServiceComponent;

import sync.SynchronizationGuard;

import tasks.FailureListener;
import tasks.SuccessListener;
import tasks.Task;
import tasks.TaskContinuation;

import text.StringBuilders;

import tokens.TokenReceiver;
import tokens.TokenRequest;

public final class EventDispatcherLibraryParts {

    /**
     * Pairs with the EventStore constructor (kind 0) and returns whatever loadActiveContexts
     * returns, with nothing cached here.
     */
    @Override
    public Object call() {
        return ((EventStore) this.target).loadActiveContexts();
    }

    @Override
    public void onEvent(EventHandler handler) {
        // Pairs with the EventProxy constructor (kind 2).
        EventProxy proxy = (EventProxy) this.target;
        // Both steps run under the proxy's lock, so the instanceof check and the registration see
        // the same source. A handler kept as pending is still passed to the current source as
        // well.
        synchronized (proxy) {
            // handlers registered while the source is disabled are remembered
            if (proxy.source instanceof DisabledEventSource) {
                // The handler is added with no duplicate check, so a handler registered twice
                // while the source is disabled is added twice.
                proxy.pendingHandlers.add(handler);
            }
            proxy.source.onEvent(handler);
        }
    }

    /**
     * Pairs with the ReferenceHolder constructor (kind 4). The provided component replaces any
     * earlier value in the holder's reference, and a result that is not a ServiceComponent throws
     * ClassCastException.
     */
    @Override
    public void onResultReady(Provider provider) {
        ((ReferenceHolder) this.target).reference.set((ServiceComponent) provider.get());
    }

    @Override
    public void onTokenReceived(Object obj) {
        // Pairs with the TokenRequest.Callback constructor (kind 5).
        TokenRequest.Callback callback = (TokenRequest.Callback) this.target;
        // obj must be a TokenResult, and target must implement TokenReceiver as well as
        // TokenRequest.Callback.
        String token = ((TokenResult) obj).token;
        ((TokenReceiver) callback).deliverToken(token);
    }

    @Override
    public Object onDataEnqueued(Task task) {
        // Pairs with the ReportingCoordinator constructor (kind 3).
        ReportingCoordinator coordinator = (ReportingCoordinator) this.target;
        boolean isSuccessful = task.isSuccessful();
        boolean enqueued = false;
        if (isSuccessful) {
            // getResult is read only after isSuccessful returned true, so a failed task's result
            // is never cast.
            SessionReport report = (SessionReport) task.getResult();
            // The session id goes into the debug message and, a few lines below, chooses which
            // report files are deleted.
            String message = StringBuilders.create("Crashlytics report successfully enqueued to DataTransport: ")
                    .append(report.getSessionId()).toString();
            // Level 3 is Log.DEBUG, so the message is logged only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
            ReportPersistence persistence = coordinator.reportPersistence;
            String sessionId = report.getSessionId();
            SessionFileFilter filter = new SessionFileFilter(sessionId);
            // Deletes every file for this session id in the priority, native and regular report
            // directories. A failed delete is ignored, and the result still reports true.
            for (File file : (ArrayList<File>) (ArrayList) ReportPersistence.combineReportFiles(
                    ReportPersistence.getFilesInDirectory(persistence.priorityReportsDir, filter),
                    ReportPersistence.getFilesInDirectory(persistence.nativeReportsDir, filter),
                    ReportPersistence.getFilesInDirectory(persistence.reportsDir, filter))) {
                file.delete();
            }
            enqueued = true;
        } else {
            // The task's exception is attached to the warning, so its stack trace is logged with
            // it.
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
        }
        // Returns true only when the task succeeded. A failed task is logged as a warning and
        // nothing is deleted.
        return enqueued;
    }

    /**
     * Each constructor records a fixed kind number next to the target, and that kind matches the
     * methods above as noted on each.
     */
    public EventDispatcher(EventStore eventStore) {
        this.kind = 0;
        this.target = eventStore;
    }

    public EventDispatcher(EventProxy eventProxy) {
        this.kind = 2;
        this.target = eventProxy;
    }

    public EventDispatcher(ReportingCoordinator reportingCoordinator) {
        this.kind = 3;
        this.target = reportingCoordinator;
    }

    public EventDispatcher(ReferenceHolder referenceHolder) {
        this.kind = 4;
        this.target = referenceHolder;
    }

    public EventDispatcher(TokenRequest.Callback callback) {
        this.kind = 5;
        this.target = callback;
    }
}
