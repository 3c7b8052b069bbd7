package app.persistence;

import h5.d_2;
import h5.i_2;

/**
 * Stateless shared listener; the task result is ignored and only a success message is logged.
 */
public final class SaveSuccessCallback implements d_2 {
    public static final SaveSuccessCallback INSTANCE = new SaveSuccessCallback();

    /**
     * The task result is not read; only a fixed message is logged.
     */
    @Override
    public final void f(i_2 taskResult) {
        df.a_2.e("Data saved");
    }
}
