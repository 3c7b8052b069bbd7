/*
 * Writes a single true flag into its own private preferences file, named after the class.
 */
package translation;

import android.content.Context;

/**
 * Remembers that the user does not want to be asked to rate the translation again.
 */
public final class I18nRatingUtils {

    public static final String PREFERENCES_NAME = "I18nRatingUtils";
    public static final String KEY_NEVER_RATE = "KEY_NEVER_RATE";

    private I18nRatingUtils() {
    }

    public static void setNeverRate(Context context) {
        // apply writes asynchronously, so the call returns before the value reaches disk; later
        // reads in this process already see it.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_NEVER_RATE, true).apply();
    }
}
