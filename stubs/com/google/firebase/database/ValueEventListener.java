/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase:firebase-database,
 * not served by the registry). Called on the main thread with the data at the listened location.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
