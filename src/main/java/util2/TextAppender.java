/*
 * Appends four strings in order to the given builder in place. A null argument is appended as the
 * text "null".
 */
package util2;

public final class TextAppender {
    public static void appendAll(StringBuilder stringBuilder, String first, String second, String third, String fourth) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        stringBuilder.append(third);
        stringBuilder.append(fourth);
    }
}
