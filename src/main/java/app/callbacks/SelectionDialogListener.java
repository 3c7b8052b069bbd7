/*
 * Dialog click listener that writes the clicked index n into result[0], so the code holding the
 * array can read the choice later. Both mode branches store the index the same way, and result
 * needs at least one element.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class SelectionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final int[] result;

    public SelectionDialogListener(final int[] result, final int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                result[0] = n;
                return;
            }
            default: {
                this.result[0] = n;
                return;
            }
        }
    }
}
