package app.common;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import tc.i_2;
import tc.k_2;

public final class LocaleParser {

    public static final LocaleParser INSTANCE = null;

    static {
        new Locale("ar").getLanguage();
    }

    @Nullable
    public static final Locale parse(@Nullable CharSequence sequence) {
        if (sequence == null || i_2.G(sequence)) {
            return null;
        }

        // '_' is checked before '-', so a value containing both is split on '_'. Parts 0 and 1
        // become language and country.
        if (k_2.S(sequence, "_", 0, false, 6) >= 0) {
            List<String> x = k_2.X(sequence, new String[]{"_"}, false, 0, 6);
            return new Locale(x.get(0), x.get(1));
        } else if (k_2.S(sequence, "-", 0, false, 6) >= 0) {
            List<String> x = k_2.X(sequence, new String[]{"-"}, false, 0, 6);
            return new Locale(x.get(0), x.get(1));
        } else {
            // With no separator, the whole text becomes the language and the country stays empty.
            return new Locale(sequence.toString());
        }
    }
}
