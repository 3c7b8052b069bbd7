package app.callbacks;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final ExportItemSelectedListenerAlt owner;

    public DismissListener(final ExportItemSelectedListenerAlt owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        // Notifies the export activity through the owner's activity field, whatever caused the
        // dismissal.
        this.owner.activity.onDialogDismissed();
    }
}
