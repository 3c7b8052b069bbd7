/*
 * A Job that can also hand out a CancellationException on request.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

public interface ParentJob extends Job {
    CancellationException getCancellationException();
}
