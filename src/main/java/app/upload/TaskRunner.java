package app.upload;

import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

public final class TaskRunner implements Runnable {
   // 2: activity recreation (the event pump and worker kinds of the transport library are gone).
   public final int kind;
   public final Object target;

   public TaskRunner(UpgradeActivity target) {
      this.kind = 2;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         // Kind 2 ends up here. The target must be an UpgradeActivity.
         default:
            ((UpgradeActivity)this.target).recreate();
            return;
      }
   }
}
