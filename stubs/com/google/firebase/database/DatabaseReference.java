/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase:firebase-database, not
 * served by the registry): a location in the in-process database. A write changes the tree at once (a
 * read right after it sees it), tells the listeners whose data changed on the main thread, and returns a
 * Task that completes on the main thread after those deliveries.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's push, runTransaction, onDisconnect, getRoot and the completion-listener overloads of
 * setValue are not offered by this class.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, NO_BOUND, NO_BOUND);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Tree.concat(path, Tree.parsePath(pathString)));
    }

    /** The parent location, or null at the root. */
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    /** The last key of the path, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the data here with {@code value}; null removes it. */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        changes.put(path, ClassMapper.toNode(value));
        return database.write(changes);
    }

    /** Sets each value at its path (relative to here) in one write; other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(Tree.concat(path, Tree.parsePath(e.getKey())), ClassMapper.toNode(e.getValue()));
        }
        return database.write(changes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
