/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which needs a Firebase
 * project's keys and network. It holds the application context and, per initialisation, one instance
 * of each stand-in service (database, auth, ...), so a fresh app start gets fresh services.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Called by {@link com.google.firebase.provider.FirebaseInitProvider} when the process starts. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        defaultApp = new FirebaseApp(app != null ? app : context);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The stand-in services' instance for this app, made on first use. */
    public synchronized <T> T getComponent(Class<T> type, Function<FirebaseApp, T> factory) {
        Object component = components.get(type);
        if (component == null) {
            component = factory.apply(this);
            components.put(type, component);
        }
        return type.cast(component);
    }
}
