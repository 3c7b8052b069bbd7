package app.upload;

import app.eventstore.EventStore;

import sync.SynchronizationGuard;

import transport.TransportContext;

public final class BackendSendTask implements SynchronizationGuard.CriticalSection {
    public final Uploader uploader;
    public final com.google.android.datatransport.runtime.backends.c_2 response;
    public final Iterable events;
    public final TransportContext event;
    public final int attempt;

    /**
     * Handles the backend response for a batch of events: a transient error reschedules them,
     * otherwise they are recorded as sent.
     *
     * @param uploader         object holding the event store, scheduler and clock.
     * @param response         backend response for the request.
     * @param events           events that were used for sending this request.
     * @param transportContext transport supplied context.
     * @param attempt          current attempt number.
     */
    public BackendSendTask(Uploader uploader, com.google.android.datatransport.runtime.backends.c_2 response, Iterable events, TransportContext transportContext, int attempt) {
        this.uploader = uploader;
        this.response = response;
        this.events = events;
        this.event = transportContext;
        this.attempt = attempt;
    }

    @Override
    public Object call() {
        Uploader uploader = this.uploader;
        com.google.android.datatransport.runtime.backends.c_2 response = this.response;
        Iterable events = this.events;
        TransportContext transportContext = this.event;
        int attempt = this.attempt;
        // A transient error marks the events as failed and reschedules the context with the next
        // attempt number.
        if (response.c() == com.google.android.datatransport.runtime.backends.c_2.a_2.TRANSIENT_ERROR) {
            uploader.eventStore.recordFailure(events);
            uploader.scheduler.schedule(transportContext, attempt + 1);
        } else {
            uploader.eventStore.recordSuccess(events);
            // Only an OK status records a next call time: response.b() plus the clock's current
            // time. For example, 300 + 1000 = 1300.
            if (response.c() == com.google.android.datatransport.runtime.backends.c_2.a_2.OK) {
                EventStore eventStore = uploader.eventStore;
                long now = uploader.clock.getTime();
                eventStore.recordNextCallTime(transportContext, response.b() + now);
            }
            // Events still pending for this context trigger a forced schedule, even after a
            // successful send.
            if (uploader.eventStore.hasPendingEventsFor(transportContext)) {
                uploader.scheduler.scheduleForced(transportContext, 1, true);
            }
        }
        return null;
    }
}
