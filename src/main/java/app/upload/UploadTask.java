/*
 * Runs one upload attempt for a transport context on whatever thread executes it. It first passes
 * an EventDispatcher over the event store to the synchronizer. If a network is connected it then
 * uploads straight away; otherwise it hands a SelectionDispatcher to the synchronizer instead. A
 * SynchronizationException reschedules the same context with the attempt number raised by one. The
 * supplied runnable runs afterwards in every case.
 */
package app.upload;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.eventstore.EventStore;

import synchronization.SynchronizationException;
import synchronization.Synchronizer;

public final class UploadTask implements Runnable {
   public final transport.TransportContext transportContext;
   public final int eventsBackendTask;
   public final Runnable runnable;
   public final Uploader uploader;

   public UploadTask(Uploader uploader, transport.TransportContext transportContext, int eventsBackendTask, Runnable runnable) {
      this.uploader = uploader;
      this.transportContext = transportContext;
      this.eventsBackendTask = eventsBackendTask;
      this.runnable = runnable;
   }

   @Override
   public final void run() {
      Uploader uploader = this.uploader;
      transport.TransportContext transportContext = this.transportContext;
      int eventsBackendTask = this.eventsBackendTask;
      Runnable runnable = this.runnable;
      try {
         Synchronizer synchronizer = uploader.synchronizer;
         EventStore eventStore = uploader.eventStore;
         synchronizer.synchronize(new EventDispatcher(eventStore));
         // getActiveNetworkInfo returns null when no network is active, which this check treats
         // the same as being disconnected.
         NetworkInfo activeNetworkInfo = ((ConnectivityManager)uploader.appContext.getSystemService("connectivity")).getActiveNetworkInfo();
         if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected())) {
            uploader.synchronizer.synchronize(new SelectionDispatcher(uploader, transportContext, eventsBackendTask));
         } else {
            uploader.upload(transportContext, eventsBackendTask);
         }
      } catch (SynchronizationException exception) {
         // Retry later with the next attempt number.
         uploader.scheduler.schedule(transportContext, eventsBackendTask + 1);
      } finally {
         // Runs even when an unchecked exception escapes, so the caller's completion step is never
         // skipped.
         runnable.run();
      }
   }
}
