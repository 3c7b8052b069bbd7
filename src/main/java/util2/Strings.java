/*
 * Returns a new StringBuilder holding both strings in order, so callers can keep appending.
 */
package util2;

public final class Strings {
    public static StringBuilder concat(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
