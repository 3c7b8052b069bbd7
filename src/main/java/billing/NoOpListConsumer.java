/*
 * Shared observer that casts each change to List and ignores it; a non-list value throws
 * ClassCastException.
 */
package billing;

import java.util.List;

import androidx.lifecycle.Observer;

public final class NoOpListConsumer implements Observer {
    public static final NoOpListConsumer INSTANCE = new NoOpListConsumer();

    @Override
    public final void onChanged(Object o) {
        List it = (List) o;
    }
}
