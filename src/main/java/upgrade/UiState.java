/*
 * Common base for the upgrade screen states; the marker constructor only delegates.
 */
package upgrade;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class UiState {

    public UiState() {
    }

    public UiState(DefaultConstructorMarker marker) {
        this();
    }
}
