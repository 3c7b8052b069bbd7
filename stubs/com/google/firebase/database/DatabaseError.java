/*
 * Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database, not
 * served by the registry): the reason a listener was cancelled. The in-process database has no access
 * rules and no network, so it cancels nothing itself; fromException builds one.
 */
package com.google.firebase.database;

public class DatabaseError {

    /**
     * Only this code is defined, while the SDK's class also has codes such as PERMISSION_DENIED
     * and DISCONNECTED and a fromCode factory.
     */
    public static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "An exception was thrown: " + e, "");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
