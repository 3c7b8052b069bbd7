/*
 * Keeps a list of week entries and tells registered listeners whenever an entry is added through
 * addEntry. Entries are stored as copies with new UUIDs. Lookups go either by time and weekday
 * through findEntry or by equality through containsEntry.
 */
package net.garvotec.android.apps.focustimer.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garvotec.android.apps.focustimer.utils.AssertionUtils;
import app.util2.CommonUtils;

public class WeekViewModel {

    private List<WeekEntry> entries;
    /**
     * Transient, so listeners are left out of serialization; the HashSet registers each listener
     * at most once.
     */
    private transient Set<DatasetChangedListener> listeners;

    /**
     * Returns the live list, so changes made through it do not notify listeners.
     */
    public List<WeekEntry> getEntries() {
        return entries;
    }

    public WeekViewModel() {
        listeners = new HashSet<>();
        entries = new ArrayList<>();
    }

    public void notifyListeners() {
        for (DatasetChangedListener l : listeners) {
            l.onDatasetChanged();
        }
    }

    public void addListener(DatasetChangedListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(DatasetChangedListener listener) {
        this.listeners.remove(listener);
    }

    public void addEntry(WeekEntry record) {
        AssertionUtils.checkNotNull(record, "record");
        AssertionUtils.checkNotNull(record.getDaysOfWeek(), "record.getDaysOfWeek");
        // The stored copy has a new UUID and priority 0, so containsEntry(record) is false
        // afterwards.
        entries.add(new WeekEntry(record));
        notifyListeners();
    }

    /**
     * Returns the first entry in insertion order whose inclusive range covers the minute and whose
     * days contain dayOfWeek, or null if none does; an entry spanning 540 to 600 matches both 540
     * and 600.
     */
    public WeekEntry findEntry(int minutesSinceMidnight, int dayOfWeek) {
        for (WeekEntry entry : entries) {
            if (entry.getStartMinutes() <= minutesSinceMidnight
                    && entry.getEndMinutes() >= minutesSinceMidnight
                    && CommonUtils.containsInt(dayOfWeek, entry.getDaysOfWeek())) {
                return entry;
            }
        }
        return null;
    }


    public boolean containsEntry(WeekEntry entry) {
        return entries.indexOf(entry) >= 0;
    }

    public interface DatasetChangedListener {
        void onDatasetChanged();
    }
}
