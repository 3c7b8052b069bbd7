/*
 * Runnable that recreates the upgrade activity when run; the constructor fixes kind at 2, so the
 * switch always takes its default branch.
 */
package app.upload;

import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

public final class TaskRunner implements Runnable {
   // 0: event pump, 1: worker shutdown, otherwise: activity recreation.
   public final int kind;
   public final Object target;

   public TaskRunner(UpgradeActivity target) {
      this.kind = 2;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         default:
            ((UpgradeActivity)this.target).recreate();
            return;
      }
   }
}
