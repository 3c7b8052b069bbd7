package app.callbacks;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final ExportItemSelectedListenerAlt owner;

    public DismissListener(final ExportItemSelectedListenerAlt owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        // Whatever caused the dismissal, the range spinner goes back to the activity's current
        // range.
        this.owner.activity.selectDateRangeSpinner();
    }
}
