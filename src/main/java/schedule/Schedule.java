/*
 * Holds the week calendar's blocks and tells every listener after each add; listeners get no
 * details, only a call to onModelChanged.
 */
package schedule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The blocks the week calendar shows. Each added block notifies the listeners, so a calendar that
 * shows this schedule redraws.
 */
public class Schedule {

    public final List<ScheduleBlock> weekEntries = new ArrayList<>();
    public final Set<Listener> listeners = new HashSet<>();

    public void add(ScheduleBlock block) {
        weekEntries.add(block);
        // Iterates a copy, so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onModelChanged();
        }
    }

    public interface Listener {
        void onModelChanged();
    }
}
