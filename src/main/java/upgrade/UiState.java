package upgrade;

import markers.ConstructorMarker;

public abstract class UiState {

    public UiState() {
    }

    /**
     * The marker argument is ignored; subclasses pass null to reach the no-argument constructor.
     */
    public UiState(ConstructorMarker $constructor_marker) {
        this();
    }
}
