/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase:firebase-database, not
 * served by the registry): the data at a location at one moment. getValue() gives Map, List, Long,
 * Double, Boolean, String or null; getValue(Class) converts that to the given class (see ClassMapper).
 * Children come in the query's order, else in key order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK's class, this one has no exists, hasChildren, getPriority or
 * getValue(GenericTypeIndicator), so an empty location shows only as a null getValue().
 */
public class DataSnapshot {

    private final DatabaseReference reference;
    private final Object node;

    DataSnapshot(DatabaseReference reference, Object node) {
        this.reference = reference;
        this.node = node;
    }

    public Object getValue() {
        return Tree.toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        @SuppressWarnings("unchecked") T value = (T) ClassMapper.convert(Tree.toJava(node), valueType);
        return value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(reference.child(path), Tree.get(node, Tree.parsePath(path)));
    }

    public boolean hasChild(String path) {
        return Tree.get(node, Tree.parsePath(path)) != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(reference.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public String getKey() {
        return reference.getKey();
    }

    public DatabaseReference getRef() {
        return reference;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + node + " }";
    }
}
