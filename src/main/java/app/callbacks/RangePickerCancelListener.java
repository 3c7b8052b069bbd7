/*
 * When a range picker dialog is cancelled, resets the export screen's date range spinner, reaching
 * the activity through the DateRangeSelectedListener passed in.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class RangePickerCancelListener implements DialogInterface.OnCancelListener {
    public final DateRangeSelectedListener owner;

    public RangePickerCancelListener(final DateRangeSelectedListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // When the range picker is cancelled, the range spinner goes back to the activity's
        // current range.
        this.owner.activity.selectDateRangeSpinner();
    }
}
