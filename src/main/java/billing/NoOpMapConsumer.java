/*
 * Shared observer that casts each change to Map and discards it; a non-map value throws
 * ClassCastException.
 */
package billing;

import java.util.Map;

import androidx.lifecycle.Observer;

public final class NoOpMapConsumer implements Observer {
    public static final NoOpMapConsumer INSTANCE = new NoOpMapConsumer();

    @Override
    public final void onChanged(Object o) {
        Map it = (Map) o;
    }
}
