/*
 * Turns locale text such as "en_US", "en-US" or "en" into a Locale, and returns null for null or
 * blank input. Underscores are checked before hyphens, so a string containing both is split on
 * underscores.
 */
package app.common;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class LocaleParser {

    public static final LocaleParser INSTANCE = null;

    static {
        new Locale("ar").getLanguage();
    }

    @Nullable
    public static final Locale parse(@Nullable CharSequence sequence) {
        if (sequence == null || StringsKt.isBlank(sequence)) {
            return null;
        }

        if (sequence.toString().indexOf("_") >= 0) {
            // Only the first two parts are used, so "de_DE_x" yields language "de" and country
            // "DE". Input with no text after the separator, such as "en_", gives an empty country.
            List<String> parts = StringsKt.split(sequence, new String[]{"_"}, false, 0);
            return new Locale(parts.get(0), parts.get(1));
        } else if (sequence.toString().indexOf("-") >= 0) {
            List<String> parts = StringsKt.split(sequence, new String[]{"-"}, false, 0);
            return new Locale(parts.get(0), parts.get(1));
        } else {
            return new Locale(sequence.toString());
        }
    }
}
