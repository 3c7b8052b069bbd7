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
        // Each call replaces the default app and so drops every service made so far, whereas the
        // SDK's initializeApp(Context) hands back the default app that already exists.
        defaultApp = new FirebaseApp(app != null ? app : context);
        return defaultApp;
    }

    /**
     * The default app. Where the init provider did not run (a test host may start the application
     * without its providers), the app is made here for the running application; a new application
     * object (a new app start) gets a new app.
     */
    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (current != null && (defaultApp == null || defaultApp.applicationContext != current)) {
            initializeApp(current);
        }
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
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
