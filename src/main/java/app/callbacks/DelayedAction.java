/*
 * Runs one of three delayed actions, chosen by a mode that the constructor sets: 0 moves the
 * confirm button of an AddWidgetActivity, 1 relaunches a MainActivity, and 2 stops a
 * QueueingService as a timeout. run casts the stored target back to the type that matches the
 * mode, so mode and target always come from the same constructor.
 */
package app.callbacks;

import android.widget.FrameLayout;

import app.focustimer.background.QueueingService;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.AddWidgetActivity;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import timber.log.Timber;

public final class DelayedAction implements Runnable {

    /**
     * Only the constructors set this, to 0, 1 or 2; for any other value run does nothing.
     */
    public final int mode;
    public final Object target;

    public DelayedAction(final AddWidgetActivity target) {
        this.mode = 0;
        this.target = target;
    }

    public DelayedAction(final MainActivity target) {
        this.mode = 1;
        this.target = target;
    }

    public DelayedAction(final QueueingService target) {
        this.mode = 2;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final AddWidgetActivity addWidgetActivity = (AddWidgetActivity)this.target;
                // With a preview of 400 px, a button of 56 px and a toolbar of 56 px, the top
                // margin is 400 - 28 + 56 = 428 px. Views report zero height before layout, so
                // this only places the button correctly once the views have been measured.
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)addWidgetActivity.mConfirmFab.getLayoutParams();
                // Centre the confirm button on the bottom edge of the preview, below the toolbar.
                layoutParams.topMargin = addWidgetActivity.mPreviewFrameLayout.getHeight() - addWidgetActivity.mConfirmFab.getHeight() / 2 + addWidgetActivity.mToolbar.getHeight();
                layoutParams.rightMargin = addWidgetActivity.getResources().getDimensionPixelSize(R.dimen.space_medium);
                addWidgetActivity.mConfirmFab.setLayoutParams(layoutParams);
                return;
            }
            case 1: {
                final MainActivity mainActivity = (MainActivity)this.target;
                // Starts the activity again with the same intent it was launched with.
                mainActivity.startActivity(mainActivity.getIntent());
                return;
            }
            case 2: {
                final QueueingService queueingService = (QueueingService)this.target;
                Timber.w("Service " + queueingService.getClass().getName() + " killed by timeout.");
                // The service stops itself after logging which service class timed out.
                queueingService.stopSelf();
                return;
            }
        }
    }
}
