/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase:firebase-database, not
 * served by the registry): one in-process JSON tree per FirebaseApp, so each app start begins with an
 * empty database; no server, no disk. As in the real client, listeners and Task listeners are called
 * on the main thread, later (posted to the main Looper), while a write is visible to reads at once.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return FirebaseApp.getInstance().getComponent(FirebaseDatabase.class, app -> new FirebaseDatabase());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Tree.parsePath(path));
    }

    /** Nothing is written to disk: the data lasts as long as the app's process. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /** Applies the changes (path to new node) in one step and tells the listeners whose data changed. */
    synchronized Task<Void> write(Map<List<String>, Object> changes) {
        for (Map.Entry<List<String>, Object> e : changes.entrySet()) {
            root = Tree.set(root, e.getKey(), 0, e.getValue());
        }
        for (Registration registration : registrations) {
            if (!registration.once) {
                Object data = registration.query.view(Tree.get(root, registration.query.path));
                if (!Objects.equals(data, registration.delivered)) {
                    registration.delivered = data;
                    deliver(registration, data);
                }
            }
        }
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        // The Task completes on the next main-loop turn with no server involved, while the real
        // client completes it only once the server confirms the write.
        mainHandler.post(() -> completion.setResult(null));
        return completion.getTask();
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        registration.delivered = query.view(Tree.get(root, query.path));
        registrations.add(registration);
        deliver(registration, registration.delivered);
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    private void deliver(Registration registration, Object data) {
        DataSnapshot snapshot = new DataSnapshot(registration.query.reference(), data);
        mainHandler.post(() -> {
            synchronized (this) {
                if (!registration.active) {
                    return;
                }
                if (registration.once) {
                    registration.active = false;
                    registrations.remove(registration);
                }
            }
            // Only onDataChange is ever called in this stub, unlike the real client, which also
            // calls onCancelled, for example when the server refuses a listen.
            registration.listener.onDataChange(snapshot);
        });
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object delivered;
        boolean active = true;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
