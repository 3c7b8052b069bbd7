/*
 * Keeps light per-user statistics in a private SharedPreferences file through one shared instance:
 * the time of the last update and numbered Record entries stored as JSON. Readers compare
 * lastUpdatedOn with maxAgeMillis to decide whether a recalculation is due, and refreshing lives
 * only in memory.
 */
package net.garvotec.android.apps.focustimer.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import net.garvotec.android.apps.focustimer.R;

import java.util.concurrent.TimeUnit;

/**
 * Holds light-weight stats of current user
 */
public class SessionStats {

    /**
     * Not persisted, so it is false again after the process restarts.
     */
    public boolean refreshing;

    public static class Record {
        public int block;
        public int minutes;
        public float change;
        public int vsStringRes;

        public Record(int block, int minutes, float change, int vsStringRes) {
            this.block = block;
            this.minutes = minutes;
            this.change = change;
            this.vsStringRes = vsStringRes;
        }

        @Override
        public String toString() {
            return "Record{" +
                    "mBlock=" + block +
                    ", mMinutes=" + minutes +
                    ", mChange=" + change +
                    ", mVsStringRes=" + vsStringRes +
                    '}';
        }
    }

    /**
     * Created lazily under the class lock in getInstance. It holds only the application context's
     * preferences, so it keeps no activity alive.
     */
    public static SessionStats instance;

    public final SharedPreferences preferences;

    /**
     * 30 minutes, that is 1,800,000 ms.
     */
    public final static long maxAgeMillis = TimeUnit.MINUTES.toMillis(30);

    public long lastUpdatedOn;

    public static synchronized SessionStats getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStats(context);
        }
        return instance;
    }

    /**
     * The field changes at once, while the preference write through apply completes
     * asynchronously.
     */
    public void setLastUpdatedOn(long lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
        preferences.edit().putLong("SessionStats_lastUpdatedOn", this.lastUpdatedOn).apply();
    }

    public SessionStats(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("SessionStats", Context.MODE_PRIVATE);
        this.lastUpdatedOn = this.preferences.getLong("SessionStats_lastUpdatedOn", 0);
    }

    public Record loadRecord(int index) {
        if (preferences.contains("SessionStats_record_" + index)) {
            return new Gson().fromJson(
                    preferences.getString(
                            "SessionStats_record_" + index,
                            null),
                    Record.class);
        } else {
            // A missing record yields placeholders of -1 with a comparison label. Index 3 compares
            // with the same day last month; every other index compares with the same day last
            // week.
            return new Record(-1, -1, -1, index == 3 ? R.string.widget_label_vs_same_day_last_month : R.string.widget_label_vs_same_day_last_week);
        }
    }

    public void saveRecord(int index, Record record) {
        // A null record stores null, which SharedPreferences treats as removing the key, so the
        // next loadRecord returns the placeholder.
        final String json = record != null ? new Gson().toJson(record) : null;
        preferences.edit().putString("SessionStats_record_" + index, json).apply();
    }
}
