/*
 * Variance kinds whose toString returns the keyword label, which is empty for invariant.
 */
package types;

public enum Variance {
    IN("in"),
    OUT("out"),
    INV("");

    public final String label;

    private Variance(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
