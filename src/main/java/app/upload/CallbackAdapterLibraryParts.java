// Holds the library-internal parts of CallbackAdapter from the first version (datatransport event
// store and uploader, Crashlytics analytics connector kinds that R8 merged into it), kept out of the
// build. The kinds are kept verbatim in a nested class that bears the first version's name.
package app.upload;

import android.database.Cursor;
import android.util.Log;

import analytics.AnalyticsListener;
import analytics.AnalyticsProxy;

import connector.AnalyticsConnector;

import dispatch.EventReceiver;

import encoding.Encoding;

import handlers.EventHandler;

import inject.Deferred;
import inject.Provider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import loggers.ConnectorEventLogger;

import notify.ErrorNotification;

import persistence.Rows;

import remote.ExecutorErrorCallback;
import remote.RemoteClient;

import runtime.TransportContext;

import screens.ScreenController;

import synchronization.Synchronizer;

import tasks.OnFailureListener;

import timing.TimedEventLogger;


/**
 * Each callback method casts the target to the type its matching constructor stores. Calling a
 * method on an adapter built from a different constructor throws ClassCastException.
 */
public final class CallbackAdapterLibraryParts {

/**
 * One class serves four callback interfaces. apply pairs with the Map constructor, handle with
 * AnalyticsProxy, execute with EventPump and onFailure with RemoteClient.ErrorCallback.
 */
public static final class CallbackAdapter implements Synchronizer.Callback, Rows.Listener, Deferred.DeferredHandler, OnFailureListener {
   /**
    * Set once by a constructor and never reassigned; its runtime type decides which of the methods
    * below can run without a cast failure.
    */
   public final Object target;

   public CallbackAdapter(EventPump target) {
      this.target = target;
   }

   public CallbackAdapter(AnalyticsProxy target) {
      this.target = target;
   }

   public CallbackAdapter(Map target) {
      this.target = target;
   }

   public CallbackAdapter(ScreenController target) {
      this.target = target;
   }

   public CallbackAdapter(RemoteClient.ErrorCallback target) {
      this.target = target;
   }

   // Groups the string pairs of each cursor row into a set keyed by the row's id.
   @Override
   public Object apply(Object value) {
      // The map is filled in place and the method returns null, so callers read the result from
      // the map they passed in; entries already in the map are kept and extended.
      Map rowsById = (Map)this.target;
      // Column 0 must hold the id and columns 1 and 2 the two strings. Reading starts at the
      // cursor's current position and runs to its end, and the cursor is not closed here.
      Cursor cursor = (Cursor)value;
      Encoding listener = Rows.LISTENER;

      while(cursor.moveToNext()) {
         // The long id is autoboxed, so the map keys are Long objects; a lookup with an Integer
         // key finds nothing.
         long id = cursor.getLong(0);
         // Rows sharing an id go into one set. The set is created on the first row with that id.
         Set rows = (Set)rowsById.get(id);
         if (rows == null) {
            rows = new HashSet();
            rowsById.put(id, rows);
         }

         rows.add(new Rows.Row(cursor.getString(1), cursor.getString(2), null));
      }

      return null;
   }

   @Override
   public void handle(Provider provider) {
      AnalyticsProxy proxy = (AnalyticsProxy)this.target;
      // provider.get() must return an AnalyticsConnector; any other type throws
      // ClassCastException.
      AnalyticsConnector connector = (AnalyticsConnector)provider.get();
      // The logger wraps the connector and is built before registration, but it reaches the proxy
      // only if a listener handle is obtained.
      ConnectorEventLogger connectorLogger = new ConnectorEventLogger(connector);
      AnalyticsListener listener = new AnalyticsListener();
      // Registration tries the "clx" origin first and falls back to "crash" only if that fails.
      AnalyticsConnector.ListenerHandle handle = connector.registerListener("clx", listener);
      if (handle == null) {
         // Level 3 is debug, so these messages appear only when debug logging is on for the tag;
         // the warnings below are not gated by this check.
         if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", (Throwable)null);
         }

         handle = connector.registerListener("crash", listener);
         if (handle != null) {
            // Reached only when the fallback origin succeeded.
            Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", (Throwable)null);
         }
      }

      // If both registrations fail, the proxy keeps its previous receiver and logger.
      if (handle != null) {
         if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics listener.", (Throwable)null);
         }

         // A fresh receiver and logger are made for each successful registration and replace any
         // earlier ones on both the listener and the proxy.
         EventReceiver receiver = new EventReceiver(10);
         TimedEventLogger timedLogger = new TimedEventLogger(connectorLogger, 500, TimeUnit.MILLISECONDS);
         // Holding the proxy's lock lets the existing handlers move to the new receiver. The
         // listener and proxy fields are set together with no gap in between.
         synchronized(proxy) {
            for (EventHandler handler : proxy.handlers) {
               receiver.register(handler);
            }

            listener.eventReceiver = receiver;
            listener.eventLogger = timedLogger;
            proxy.eventReceiver = receiver;
            proxy.eventLogger = timedLogger;
         }
      } else {
         Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", (Throwable)null);
      }

   }

   @Override
   public Object execute() {
      EventPump eventPump = (EventPump)this.target;
      // An empty store schedules nothing, and each stored context is scheduled once per call.
      for (TransportContext context : eventPump.eventStore.getAllContexts()) {
         // Every stored context starts again at attempt 1.
         eventPump.uploader.schedule(context, 1);
      }

      return null;
   }

   @Override
   public void onFailure(Exception exception) {
      RemoteClient.ErrorCallback errorCallback = (RemoteClient.ErrorCallback)this.target;
      // getMessage may return null when the exception carries no message; the value is passed on
      // unchanged.
      String message = exception.getMessage();
      // The callback must also be an ExecutorErrorCallback; any other ErrorCallback throws
      // ClassCastException here.
      ExecutorErrorCallback executorCallback = (ExecutorErrorCallback)errorCallback;
      // The error is delivered on the callback's own executor, not on the thread that reported the
      // failure.
      executorCallback.executor.execute(new ErrorNotification(executorCallback.listener, message));
   }
}
}
