package upgrade;

import kotlin.jvm.internal.Intrinsics;

/**
 * UI state for a failed load. Equality goes only through the throwable, compared with
 * Intrinsics.areEqual; the superclass holds nothing to compare.
 */
public final class ErrorState extends UiState {

    public final Throwable throwable;

    public ErrorState(Throwable throwable) {
        super(null);
        this.throwable = throwable;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ErrorState) {
                ErrorState other = (ErrorState) o;
                if (Intrinsics.areEqual(this.throwable, other.throwable)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        Throwable value = this.throwable;
        // A null throwable hashes to 0 rather than throwing.
        return value != null ? value.hashCode() : 0;
    }

    public String toString() {
        return "Error(throwable=" + this.throwable + ")";
    }
}
