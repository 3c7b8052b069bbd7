/*
 * Returns a new random UUID as its 36-character hyphenated string on every call.
 */
package ids;

import java.util.UUID;

/**
 * Makes the install id that the licence-id and translation-rating screens store once and reuse.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
