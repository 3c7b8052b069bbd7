package app.upload;

import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

import synchronization.Synchronizer;

import work.Worker;

public final class TaskRunner implements Runnable {
   // 0: event pump, 1: worker shutdown, otherwise: activity recreation.
   public final int kind;
   public final Object target;

   public TaskRunner(EventPump target) {
      this.kind = 0;
      this.target = target;
   }

   public TaskRunner(UpgradeActivity target) {
      this.kind = 2;
      this.target = target;
   }

   public TaskRunner(Worker target) {
      this.kind = 1;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            EventPump eventPump = (EventPump)this.target;
            // The pump's scheduler is used as a Synchronizer. CallbackAdapter.execute then
            // schedules every stored context at attempt 1.
            Synchronizer synchronizer = eventPump.scheduler;
            CallbackAdapter callback = new CallbackAdapter(eventPump);
            synchronizer.synchronize(callback);
            return;
         }
         case 1: {
            Worker worker = (Worker)this.target;
            Object lock = Worker.LOCK;
            worker.shutdown(false);
            return;
         }
         // Kind 2 ends up here, and so does any kind other than 0 or 1. The target must then be an
         // UpgradeActivity.
         default:
            ((UpgradeActivity)this.target).recreate();
            return;
      }
   }
}
