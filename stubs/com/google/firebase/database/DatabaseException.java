/*
 * Stand-in for Firebase Realtime Database's DatabaseException (com.google.firebase:firebase-database, not
 * served by the registry): thrown for a bad path or key, or a value that can't be converted.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
