/*
 * Runtime checks that throw AssertionError rather than an exception when an argument breaks a
 * rule: non-null, two identifier string formats, and a session's start coming before its finish.
 */
package net.garvotec.android.apps.focustimer.utils;

import java.util.Date;

import net.garvotec.android.apps.focustimer.model.Session;

public class AssertionUtils {

    /**
     * Returns its argument, so the check can wrap an assignment or expression inline.
     */
    public static <T> T checkNotNull(T obj, String fieldName) {
        if (obj == null) {
            throw new AssertionError(fieldName + " is null");
        }
        return obj;
    }

    public static void assertUserIdFormat(String value, String fieldName) {
        if (value == null || value.trim().isEmpty() || value.contains("-")) {
            throw new AssertionError("'" + value + "' of " + fieldName + " does not user id format");
        }
    }

    /**
     * A finish time of zero or less counts as not finished and is never invalid; otherwise equal
     * times are invalid too, e.g. start 1000, finish 1000.
     */
    public static boolean isSessionInvalid(Session session) {
        return (session.getFinishedAt() > 0 && session.getStartedAt() >= session.getFinishedAt());
    }

    public static void assertValidSession(Session session) {
        if (isSessionInvalid(session)) {
            throw new AssertionError("Session " + session + " is invalid, startTime " + new Date(session.getStartedAt()) + " is after finish time " + new Date(session.getFinishedAt()));
        }
    }

    public static void assertUuidFormat(String value, String fieldName) {
        String uuidPattern = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
        // matches() needs the whole string to fit and accepts only lowercase hex, so an uppercase
        // UUID is rejected.
        if (value == null || !value.matches(uuidPattern)) {
            throw new AssertionError(value + " of " + fieldName + " does not match UUID format");
        }
    }

}
