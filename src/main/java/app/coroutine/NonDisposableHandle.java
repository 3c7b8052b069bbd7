/*
 * Stateless singleton for places that need a handle but have nothing to clean up;
 * handleCancellation always returns false.
 */
package app.coroutine;

/**
 * A handle whose operations are no-op.
 */
public final class NonDisposableHandle implements DisposableHandle, CompletionHandler {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override public void dispose() {}
    @Override
    public boolean handleCancellation(Throwable cause) { return false; }
    @Override public String toString() { return "NonDisposableHandle"; }
}
