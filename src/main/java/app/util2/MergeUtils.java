package app.util2;

import androidx.annotation.NonNull;

import o4.zf;

import org.jetbrains.annotations.NotNull;

import va.h_2;
import va.k_2;

public class MergeUtils {

    @NonNull
    public static final h_2 merge(@NonNull final h_2 first, @NonNull final h_2 second) {
        zf.e(first, "first");
        zf.e(second, "second");
        // An empty input returns the other one unchanged. A k_2 wrapper, first before second, is
        // built only when both hold items.
        return (first.isEmpty() ? second : (second.isEmpty() ? first : new k_2(first, second)));
    }

    /**
     * Alternates the characters of both strings, starting with {@code a}.
     * {@code a} must be as long as {@code b} or one character longer.
     */
    @NotNull
    public static String interleave(@NotNull final String a, @NotNull final String b) {
        if (a.length() - b.length() < 0 || a.length() - b.length() > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder builder = new StringBuilder(a.length() + b.length());
        // For example, "abc" and "de" give "adbec", and "ab" and "cd" give "acbd".
        for (int index = 0; index < a.length(); ++index) {
            builder.append(a.charAt(index));
            if (b.length() > index) {
                builder.append(b.charAt(index));
            }
        }

        return builder.toString();
    }

}
