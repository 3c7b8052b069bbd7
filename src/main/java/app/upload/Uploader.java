/*
 * Sends the pending events for one transport context to its backend as a single batch. The events
 * are read through the synchronizer with a TokenStoreTask. The backend's response is then passed
 * back to the synchronizer in a BackendSendTask, together with the same events and attempt number.
 * When the context names no registered backend, nothing is sent: the log states the batch is being
 * deleted, and the response comes from c_2.a().
 */
package app.upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

import app.eventstore.EventStore;
import app.eventstore.PersistedEvent;

import synchronization.Synchronizer;

import time.Clock;

public class Uploader {
   public final Context appContext;
   public final backends.BackendRegistry backendRegistry;
   public final EventStore eventStore;
   public final Executor executor;
   public final Scheduler scheduler;
   public final Synchronizer synchronizer;
   public final Clock wallClock;

   public Uploader(Context appContext, backends.BackendRegistry backendRegistry, EventStore eventStore, Scheduler scheduler, Executor executor, Synchronizer synchronizer, Clock wallClock) {
      this.appContext = appContext;
      this.backendRegistry = backendRegistry;
      this.eventStore = eventStore;
      this.scheduler = scheduler;
      this.executor = executor;
      this.synchronizer = synchronizer;
      this.wallClock = wallClock;
   }

   public void upload(transport.TransportContext transportContext, int attempt) {
      backends.TransportBackend backend = this.backendRegistry.getBackend(transportContext.getBackendName());
      // The iterable is walked twice, once for the emptiness check and once when copying, so it
      // must support repeated iteration.
      final Iterable events = (Iterable)this.synchronizer.synchronize(new TokenStoreTask(this, transportContext));
      // With no pending events, nothing is sent and no follow-up task is passed to the
      // synchronizer.
      if (events.iterator().hasNext()) {
         com.google.android.datatransport.runtime.backends.c_2 response;
         if (backend == null) {
            logging.Logging.log("Uploader", "Unknown backend for %s, deleting event batch for it...", transportContext);
            response = com.google.android.datatransport.runtime.backends.c_2.a();
         } else {
            ArrayList eventList = new ArrayList();
            Iterator iterator = events.iterator();

            while(iterator.hasNext()) {
               // Only the unwrapped events go to the backend, while the persisted wrappers stay in
               // events for the follow-up task.
               eventList.add(((PersistedEvent)iterator.next()).getEvent());
            }

            response = backend.send(new backends.BackendRequest(eventList, transportContext.getExtras(), null));
         }

         this.synchronizer.synchronize(new BackendSendTask(this, response, events, transportContext, attempt));
      }

   }
}
