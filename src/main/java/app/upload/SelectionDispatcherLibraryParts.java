// Holds the library-internal parts of SelectionDispatcher from the first version (the datatransport
// uploader kind 0), kept out of the build.
package app.upload;

import sync.SynchronizationGuard;

import transport.TransportContext;

public final class SelectionDispatcherLibraryParts {

    @Override
    public Object call() {
        // Pairs with the constructor below: target holds the Uploader and item holds the
        // TransportContext.
        Uploader uploader = (Uploader) this.target;
        TransportContext transportContext = (TransportContext) this.item;
        // Example: index 0 schedules the context with 1, and index 2 schedules it with 3.
        int index = this.index;
        // Passes index + 1 as the scheduler's second argument, the same way BackendSendTask passes
        // attempt + 1.
        uploader.scheduler.schedule(transportContext, index + 1);
        return null;
    }

    /**
     * All three values are stored unchanged for call to read later.
     */
    public SelectionDispatcher(Uploader uploader, TransportContext transportContext, int index) {
        this.kind = 0;
        this.target = uploader;
        this.item = transportContext;
        this.index = index;
    }
}
