/*
 * Builds and caches a fixed set of finished 25-minute work sessions spread over recent working
 * days, computed in GMT. getSessions generates the array on its first call and returns that same
 * instance afterwards. generateSessions assigns one weekday to each row of sessionStartTimes,
 * turns each hhmm value into a timestamp, and sorts all sessions by start time.
 */
package net.garvotec.android.apps.focustimer.model;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

import timber.log.Timber;

public class DemoData {

    /**
     * Filled once by getSessions and shared by every later caller.
     */
    private static Session[] cachedSessions = null;

    /**
     * One row per working day, newest day first; each value is hours times 100 plus minutes, so
     * 1038 means 10:38.
     */
    private static final int[][] sessionStartTimes = {
            {917, 1038, 1110, 1156, 1353, 1511, 1637, 1722},
            {810, 849, 1113, 1221, 1330, 1553, 1620, 1708},
            {852, 935, 1012, 1045, 1245, 1320, 1620, 1650},
            {819, 917, 1038, 1110, 1156, 1353, 1511, 1637, 1722},
            {810, 849, 1014, 1113, 1221, 1330, 1553, 1620},
            {852, 935, 1012, 1045, 1245, 1320, 1620, 1650},
            {819, 917, 1038, 1110, 1156, 1353, 1511, 1637, 1722},
            {810, 849, 1014, 1113, 1221, 1330, 1553, 1620},
            {852, 935, 1012, 1045, 1245, 1320, 1620, 1650},
    };

    /**
     * Synchronized so that concurrent first calls generate the sessions only once.
     */
    public static synchronized Session[] getSessions() {
        if (cachedSessions == null) {
            cachedSessions = generateSessions();
        }
        return cachedSessions;
    }

    private static Session[] generateSessions() {
        Calendar calendar = Calendar.getInstance();
        // The zone is set before the fields are zeroed, so the midnight computed is GMT midnight.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // start from tomorrow midnight; the loop steps back a day before each use
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        // Running start-of-day timestamp; it begins at tomorrow's midnight and is lowered by a day
        // before each row is used.
        long millisAtStartOfToday = calendar.getTimeInMillis();
        Timber.d("Starting at %s", calendar.getTime());

        ArrayList<Session> sessions = new ArrayList<>();
        for (int[] sessionStartsForSingleDay : sessionStartTimes) {
            // step back to the previous working day
            do {
                millisAtStartOfToday -= DateUtils.DAY_IN_MILLIS;
                // A fresh GMT calendar reads the weekday of the new timestamp, and Saturdays and
                // Sundays are skipped, so each row lands on a weekday, today included when it is
                // one.
                calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                calendar.setTimeInMillis(millisAtStartOfToday);
                // check if it's a working day
                int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
                Timber.d("- day of the week: %d", dayOfTheWeek);
            } while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                    || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);

            Timber.d("Generating starts for day %s", calendar.getTime());

            for (int sessionStart : sessionStartsForSingleDay) {
                int hours = sessionStart / 100;
                int minutes = sessionStart % 100;
                Timber.d(" - session starts at %d:%d", hours, minutes);

                Session session = new Session();
                session.setUuid(UUID.randomUUID().toString());
                session.setSessionTypeEx(SessionType.WORK);
                session.setState(SessionState.FINISHED);

                long startTimestamp = millisAtStartOfToday;

                // For 1038, the 10 hours add 36,000,000 ms and the 38 minutes add 2,280,000 ms to
                // the day start.
                startTimestamp += hours * 60 * 60 * 1000;
                startTimestamp += minutes * 60 * 1000;

                session.setStartedAt(startTimestamp);
                // Every demo session lasts exactly 25 minutes, which is 1,500,000 ms.
                session.setFinishedAt(startTimestamp + 25 * 60 * 1000);

                sessions.add(session);
            }
        }

        // Rows are listed newest day first, so this sort is what puts the array in ascending start
        // order.
        Collections.sort(sessions, (first, second) -> compareByStart(first, second));

        return sessions.toArray(new Session[sessions.size()]);
    }

    private static int compareByStart(Session first, Session second) {
        return (int) (first.getStartedAt() - second.getStartedAt());
    }

}
