// Holds the library-internal parts of DelegatingAction from the first version (datatransport event
// store check, firebase-components deferred handlers, Firebase token and Crashlytics report
// kinds), kept out of the build.
package app.eventstore;

import android.database.sqlite.SQLiteDatabase;

import f7.SessionReport;

import java.util.concurrent.ExecutorService;

import v7.TokenRefresher;

/**
 * Each constructor sets type and fills first and second. Only handle switches on type; onSchedule
 * and apply cast first and second directly, so each object must be used through the method that
 * matches its constructor.
 */
public final class DelegatingActionLibraryParts {

    /**
     * type 2, used through onSchedule to complete resultSource.
     */
    public DelegatingAction(h5.ResultSource resultSource, SessionReport report) {
        this.type = 2;
        this.first = resultSource;
        this.second = report;
    }

    /**
     * type 3, which takes the default branch of handle.
     */
    public DelegatingAction(ExecutorService executorService, TokenRefresher.Listener listener) {
        this.type = 3;
        this.first = executorService;
        this.second = listener;
    }

    /**
     * type 1: the two handlers run one after the other in handle.
     */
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

    /**
     * A non-null exception fails resultSource and the report is not delivered. Otherwise the
     * stored report becomes the result.
     */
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
     * Returns whether at least one event is stored for the transport context held in second, with
     * first cast to the EventStore.
     */
    @Override
    public Object apply(Object obj) {
        EventStore store = (EventStore) this.first;
        x2.TransportContext transportContext = (x2.TransportContext) this.second;
        // The context id is looked up on the database passed in, while the event query below runs
        // on store.getDatabase().
        Long contextId = store.getTransportContextId((SQLiteDatabase) obj, transportContext);
        // With no stored context row there can be no events, so the query is skipped.
        if (contextId == null) {
            return Boolean.FALSE;
        }
        // LIMIT 1 stops at the first match. The result only says whether any event exists.
        return (Boolean) EventStore.withCursor(store.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()}), RowExistsReader.INSTANCE);
    }
}
