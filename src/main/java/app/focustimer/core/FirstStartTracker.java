/*
 * Keeps a first start timestamp in a private preferences file. The getter records the current time
 * on its first call and returns the stored value afterwards, and the reset writes a fixed
 * far-future value.
 */
package app.focustimer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class FirstStartTracker {

    private static final String PREF_FILE_NAME = "FiSta";
    private static final String FSTK = "hjdsfhkhdsx";

    @SuppressLint("CommitPrefEdits")
    public static long getFirstStartTime(Context context) {
        context = context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        long result = sp.getLong(FSTK, 0);
        // Zero, the default for a missing entry, and negative values both count as unset.
        if (result <= 0) {
            result = System.currentTimeMillis();
            sp.edit().putLong(FSTK, result).apply();
        }
        return result;
    }

    // Stores a first start time far in the future.
    public static long resetFirstStartTime(Context context) {
        context = context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        final long now = 9223372031670775807L;
        // The value is positive, so later getFirstStartTime calls return it instead of recording
        // the current time.
        sp.edit().putLong(FSTK, now).apply();
        return now;
    }
}
