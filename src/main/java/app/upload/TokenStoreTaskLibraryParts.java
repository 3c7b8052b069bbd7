// Holds the library-internal parts of TokenStoreTask from the first version (datatransport uploader
// batch loading, Firebase token-request kinds), kept out of the build.
package app.upload;

import java.util.concurrent.ExecutorService;

import sync.SynchronizationGuard;

import tokens.TokenRequest;

import transport.TransportContext;

public final class TokenStoreTaskLibraryParts {

    @Override
    public Object call() {
        // Returns the loaded batch for this transport context.
        return ((Uploader) owner).eventStore.loadBatch((TransportContext) this.value);
    }

    public TokenStoreTask(Uploader uploader, TransportContext transportContext) {
        this.owner = uploader;
        this.value = transportContext;
    }

    /**
     * Stores the executor in owner and the operation in value, the same two fields the Uploader
     * constructor fills.
     */
    public TokenStoreTask(ExecutorService executor, TokenRequest.Operation task) {
        this.owner = executor;
        this.value = task;
    }
}
