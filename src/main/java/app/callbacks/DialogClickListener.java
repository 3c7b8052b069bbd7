/*
 * Handles a dialog click by casting owner, payload and extra back to the types that its
 * constructor fixed for the mode. Mode 0 consumes the selected SKU and schedules a TaskRunner. Any
 * other mode sends the typed number to the target fragment of the NumberInputFragment.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.dialogs.NumberInputFragment;
import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;
import app.upload.TaskRunner;

// Shared click listener; mode selects the upgrade SKU picker (0) or the number input dialog (1).
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public DialogClickListener(final UpgradeTask owner, final String[] payload, final int[] extra) {
        this.mode = 0;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    public DialogClickListener(final NumberInputFragment owner, final Bundle payload, final EditText extra) {
        this.mode = 1;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                final UpgradeTask upgradeTask = (UpgradeTask)this.owner;
                final String[] array = (String[])this.payload;
                final int[] array2 = (int[])this.extra;
                // The selection index is read from the first slot of extra at click time, so a
                // choice made after construction is used; with payload {"a","b"} and extra {1},
                // "b" is consumed.
                final String s = array[array2[0]];
                final UpgradeActivity activity = upgradeTask.activity;
                // Watch the consumption result before consuming the selected SKU.
                activity.billing.events.observe(activity, new PurchaseConsumedListener(upgradeTask, s));
                activity.billing.consume(activity, s);
                final UpgradeActivity activity2 = upgradeTask.activity;
                // A no-argument Handler posts to the calling thread's looper, and the TaskRunner
                // runs 300 ms later.
                new Handler().postDelayed(new TaskRunner(activity2), 300L);
                return;
            }
            // Handles mode 1, and would also handle any other mode that is not 0.
            default: {
                final NumberInputFragment numberInputFragment = (NumberInputFragment)this.owner;
                final Bundle bundle = (Bundle)this.payload;
                final EditText editText = (EditText)this.extra;
                final Fragment targetFragment = numberInputFragment.getTargetFragment();
                if (targetFragment instanceof NumberInputFragment.ValueInputListener) {
                    ((NumberInputFragment.ValueInputListener)targetFragment).onValueSelected(bundle.getInt(NumberInputFragment.ARG_PREFERENCE_KEY), Integer.valueOf(editText.getText().toString()));
                    return;
                }
                // Reached when the target fragment does not implement the listener; a null target
                // fragment fails earlier with a NullPointerException at getClass.
                throw new AssertionError(String.valueOf(targetFragment.getClass()) + " has to implement " + NumberInputFragment.ValueInputListener.class.getName());
            }
        }
    }
}
