/*
 * Builds session objects the way the timer stores them and writes finished focus sessions to the
 * Firebase database under sessions/uid/uuid, so tests can seed a user's history.
 */
package net.garvotec.android.apps.focustimer;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.UUID;

import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.SessionType;

/** Test helper: session records in the database stand-in, as the timer archives them. */
public final class TestSessions {

    private TestSessions() {
    }

    /** Local midnight of the day daysAgo days before today. */
    public static long dayStart(int daysAgo) {
        // Uses the default time zone; daysAgo 1, for example, steps back one calendar day and then
        // clears every time field.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static Session session(long startedAt, int minutes, SessionType type, SessionState state) {
        Session s = new Session();
        // A random UUID per call, so repeated adds for the same user never overwrite each other.
        s.setUuid(UUID.randomUUID().toString());
        s.setSessionTypeEx(type);
        s.setState(state);
        s.setStartedAt(startedAt);
        // An int times a long constant is computed in long, so 25 minutes gives 1,500,000 ms with
        // no int overflow.
        s.setFinishedAt(startedAt + minutes * 60_000L);
        return s;
    }

    /** Stores a finished focus session of the given minutes under sessions/uid. */
    public static void add(String uid, long startedAt, int minutes) {
        Session s = session(startedAt, minutes, SessionType.WORK, SessionState.FINISHED);
        FirebaseDatabase.getInstance().getReference("sessions/" + uid + "/" + s.getUuid()).setValue(s);
    }
}
