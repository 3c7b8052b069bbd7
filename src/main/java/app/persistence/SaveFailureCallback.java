package app.persistence;

import h5.e_2;

/**
 * Stateless shared listener; the exception is logged with a message and not rethrown, so nothing
 * propagates to the caller.
 */
public final class SaveFailureCallback implements e_2 {
    public static final SaveFailureCallback INSTANCE = new SaveFailureCallback();

    @Override
    public final void h(Exception exception) {
        df.a_2.j(exception, "Failed to save data");
    }
}
