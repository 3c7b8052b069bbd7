/*
 * Stateless UI state used as the initial value before billing data arrives; it keeps identity
 * equality.
 */
package upgrade;

public final class Loading extends UiState {

    public static final Loading INSTANCE = new Loading();

    public Loading() {
        super(null);
    }
}
