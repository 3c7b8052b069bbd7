// Holds the library-internal parts of TaskRunner from the first version (the datatransport event
// pump and WorkManager worker kinds), kept out of the build.
package app.upload;

import synchronization.Synchronizer;

import work.Worker;

public final class TaskRunnerLibraryParts {

   /**
    * Kind 0 holds an EventPump; run asks the pump's scheduler to synchronize a CallbackAdapter
    * built over it.
    */
   public TaskRunner(EventPump target) {
      this.kind = 0;
      this.target = target;
   }

   /**
    * Kind 1 holds a Worker, which run shuts down.
    */
   public TaskRunner(Worker target) {
      this.kind = 1;
      this.target = target;
   }

   // The library kinds of TaskRunner.run().
   public final void run() {
      // A kind other than 0 or 1 matches neither case, and run returns without doing anything.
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
            // shutdown is called with false, and run returns right after it.
            worker.shutdown(false);
            return;
         }
      }
   }
}
