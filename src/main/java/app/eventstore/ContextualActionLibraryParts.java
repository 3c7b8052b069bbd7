// Holds the library-internal parts of ContextualAction from the first version (datatransport event
// store batch loading, Firebase token-refresh kinds), kept out of the build.
package app.eventstore;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import java.util.HashMap;

import java.util.ListIterator;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import v7.TokenRefresher;

/**
 * Each constructor stores two values in first and second. handle and apply cast them to the types
 * each expects, so an object must only be used through the method that matches the constructor
 * that built it.
 */
public final class ContextualActionLibraryParts {

    /**
     * Pair for apply(Object): the store whose tables are queried and the context whose events are
     * loaded.
     */
    public ContextualAction(EventStore store, x2.TransportContext transportContext) {
        this.first = store;
        this.second = transportContext;
    }

    public ContextualAction(TokenRefresher tokenRefresher, ScheduledExecutorService scheduledExecutorService) {
        this.first = tokenRefresher;
        this.second = scheduledExecutorService;
    }

    /**
     * Pair for handle: the listener and executor are wrapped together in a TokenStoreTask.
     */
    public ContextualAction(ExecutorService executorService, TokenRefresher.Listener listener) {
        this.first = executorService;
        this.second = listener;
    }

    /**
     * Each call registers a new TokenStoreTask, built from the stored executor and listener, on
     * the token provider that provider.get() returns.
     */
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
        // null means no row exists for this transport context.
        Long contextId = store.getTransportContextId(database, transportContext);
        // With no stored row for this context, the events list stays empty and only the metadata
        // query below runs.
        if (contextId != null) {
            // The row limit is the store's configured load batch size. The query has no ordering
            // clause, and the cursor goes to EventRowReader together with the events list.
            EventStore.withCursor(database.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(store.config.getLoadBatchSize())), new a3.EventRowReader(store, events, transportContext));
        }
        // Read back below as event id to a Set of Metadata. It is filled by the CallbackAdapter
        // that is handed the metadata cursor.
        HashMap hashMap = new HashMap();
        // Builds a literal id list, e.g. ids 3 and 7 give "event_id IN (3,7)". With no events it
        // is "event_id IN ()".
        StringBuilder query = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            query.append(((PersistedEvent) events.get(i)).getId());
            // No comma after the last id.
            if (i < events.size() - 1) {
                query.append(',');
            }
        }
        query.append(')');
        EventStore.withCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, query.toString(), null, null, null, null), new app.upload.CallbackAdapter(hashMap));
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent persistedEvent = (PersistedEvent) listIterator.next();
            // Events with no metadata rows are left exactly as loaded.
            if (hashMap.containsKey(persistedEvent.getId())) {
                // The event is rebuilt with every metadata key and value added, then wrapped in a
                // new StoredEvent that keeps the original id and context.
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
        // Returns the same list object, with entries that had metadata replaced in place.
        return events;
    }
}
