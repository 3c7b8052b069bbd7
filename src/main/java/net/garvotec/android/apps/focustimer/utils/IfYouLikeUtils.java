/*
 * Records the first launch time in a private preferences file separate from the default one,
 * creating the value lazily on the first read, where an absent key or a stored 0 means not yet
 * recorded. Reset clears the value and records the current time again, while another method stores
 * a fixed large constant instead.
 */
package net.garvotec.android.apps.focustimer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class IfYouLikeUtils {
    private static final String PREF_KEY_FIRST_LAUNCH = "hjdsfhkhdsx";

    @SuppressLint("CommitPrefEdits")
    public static long getFirstLaunchTime(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        long time = prefs.getLong(PREF_KEY_FIRST_LAUNCH, 0);
        if (time > 0) {
            return time;
        } else {
            time = System.currentTimeMillis();
            saveFirstLaunchTime(prefs, time);
            return time;
        }
    }

    private static void saveFirstLaunchTime(SharedPreferences prefs, long v) {
        prefs.edit().putLong(PREF_KEY_FIRST_LAUNCH, v).apply();
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences("FiSta", Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    public static long resetFirstLaunchTime(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        prefs.edit().remove(PREF_KEY_FIRST_LAUNCH).commit();
        // commit() finishes the removal before getFirstLaunchTime reads, so that call finds no
        // value and stores the current time.
        return getFirstLaunchTime(ctx);
    }

    public static long setFirstLaunchTimeToMax(Context ctx) {
        saveFirstLaunchTime(getPrefs(ctx), 9223372031670775807L);
        return 9223372031670775807L;
    }
}
