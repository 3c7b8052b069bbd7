/*
 * Defers one of four flag-carrying actions as a Runnable. Each constructor sets kind to match its
 * target type, and run switches on kind to collect signals, report an ad session, reconnect a
 * connection, or set the default data collection state. Every action except the reconnect receives
 * the flag.
 */
package auth.request;

import analytics.ConnectionTask;
import analytics.DataCollectionManager;

import java.util.Objects;

import adengine.AdSessionTracker;
import adengine.SignalTask;

public final class DeferredTask implements Runnable {
   public final int kind;
   public final Object target;
   public final boolean flag;

   /**
    * The reconnect branch ignores flag.
    */
   public DeferredTask(ConnectionTask task, boolean flag) {
      this.kind = 2;
      this.target = task;
      this.flag = flag;
   }

   @Override
   public final void run() {
      // Kind 3 reaches the default branch; the constructors only ever set 0 to 3.
      switch(this.kind) {
         case 0: {
            SignalCollector collector = (SignalCollector)this.target;
            boolean flag = this.flag;
            Objects.requireNonNull(collector);
            long currentTimeMillis = System.currentTimeMillis();

            // A NullPointerException from creating or running the signal task is reported with
            // code 2027 and the milliseconds elapsed since the start time; other exceptions
            // propagate.
            try {
               SignalTask.create(collector.adConfig.context, SignalCollector.formatKey(collector.format), flag, collector.version).run();
            } catch (NullPointerException e) {
               collector.errorReporter.report(2027, System.currentTimeMillis() - currentTimeMillis, e);
            }
            return;
         }
         case 1: {
            AdSessionTracker tracker = (AdSessionTracker)this.target;
            boolean flag = this.flag;
            tracker.reporter.report(tracker.session.adUnitId(), tracker.session.requestId(), tracker.session.adFormat(), flag);
            return;
         }
         case 2:
            ((ConnectionTask)this.target).connection.reconnect();
            return;
         default: {
            // Both values are read before the flag is stored in T, so the checks below compare the
            // state before the update with the state after it.
            boolean wasEnabled = ((com.google.android.gms.measurement.internal.d_2)((DataCollectionManager)this.target).host).h();
            boolean defaultEnabled = ((com.google.android.gms.measurement.internal.d_2)((DataCollectionManager)this.target).host).g();
            ((com.google.android.gms.measurement.internal.d_2)((DataCollectionManager)this.target).host).T = this.flag;
            // Logs when the g() value read before the update already equals the requested flag.
            if (defaultEnabled == this.flag) {
               ((com.google.android.gms.measurement.internal.d_2)((DataCollectionManager)this.target).host).W().F
                       .b("Default data collection state already set to", this.flag);
            }

            // The second message is logged when h() did not change or when h() and g() now differ;
            // applyState runs afterward in every case.
            if (((com.google.android.gms.measurement.internal.d_2)((DataCollectionManager)this.target).host).h() == wasEnabled
                    || ((com.google.android.gms.measurement.internal.d_2)((DataCollectionManager)this.target).host).h()
                    != ((com.google.android.gms.measurement.internal.d_2)((DataCollectionManager)this.target).host).g()) {
               ((com.google.android.gms.measurement.internal.d_2)((DataCollectionManager)this.target).host).W().C
                       .c("Default data collection is different than actual status", this.flag, wasEnabled);
            }

            ((DataCollectionManager)this.target).applyState();
            return;
         }
      }
   }

   public DeferredTask(DataCollectionManager manager, boolean flag) {
      this.kind = 3;
      this.target = manager;
      this.flag = flag;
   }

   public DeferredTask(SignalCollector collector, boolean flag) {
      this.kind = 0;
      this.target = collector;
      this.flag = flag;
   }

   public DeferredTask(AdSessionTracker tracker, boolean flag) {
      this.kind = 1;
      this.target = tracker;
      this.flag = flag;
   }
}
