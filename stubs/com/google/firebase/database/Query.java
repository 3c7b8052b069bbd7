/*
 * Stand-in for Firebase Realtime Database's Query (com.google.firebase:firebase-database, not served by
 * the registry): a location with an optional order and range. Its listeners get the children that fall
 * in the range, ordered by the ordering child in Firebase's value order (null, false, true, numbers,
 * strings, objects; ties by key). Without orderByChild children are in key order and a range compares
 * their priority, which this stand-in never sets (null).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    static final Object NO_BOUND = new Object();

    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderChild;
    private final Object start;
    private final Object end;

    Query(FirebaseDatabase database, List<String> path, List<String> orderChild, Object start, Object end) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, Tree.parsePath(childPath), start, end);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderChild, value, end);
    }

    public Query endAt(double value) {
        return new Query(database, path, orderChild, start, value);
    }

    /** The whole database lives in memory, so every location is kept already. */
    public void keepSynced(boolean keepSynced) {
    }

    /** {@code listener} gets the data now and after every change to it, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    /** {@code listener} gets the data once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    /** Stops the deliveries to {@code listener} at this location, also ones already on their way. */
    public void removeEventListener(ValueEventListener listener) {
        // Removal matches only the path and the listener, so it also stops this listener on
        // queries at this location with another order or range; the real client removes only the
        // registration for this query's own order and range.
        database.unlisten(path, listener);
    }

    DatabaseReference reference() {
        return this instanceof DatabaseReference ? (DatabaseReference) this : new DatabaseReference(database, path);
    }

    /** The part of {@code node} this query sees, in its order. */
    Object view(Object node) {
        if (orderChild == null && start == NO_BOUND && end == NO_BOUND || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object value = orderValue(e.getValue());
            if ((start == NO_BOUND || Tree.VALUE_ORDER.compare(value, start) >= 0)
                    && (end == NO_BOUND || Tree.VALUE_ORDER.compare(value, end) <= 0)) {
                children.add(Map.entry((String) e.getKey(), e.getValue()));
            }
        }
        Collections.sort(children, (a, b) -> {
            int order = Tree.VALUE_ORDER.compare(orderValue(a.getValue()), orderValue(b.getValue()));
            return order != 0 ? order : Tree.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Object child) {
        return orderChild == null ? null : Tree.get(child, orderChild);
    }
}
