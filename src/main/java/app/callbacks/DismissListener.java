package app.callbacks;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnCancelListener {
    public final ExportItemSelectedListenerAlt owner;

    public DismissListener(final ExportItemSelectedListenerAlt owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // When the range picker is cancelled, the range spinner goes back to the activity's
        // current range.
        this.owner.activity.selectDateRangeSpinner();
    }
}
