/*
 * Retry handler for the export screen's error view: pressing OK calls ExportDataActivity.runQuery
 * again with the same start and end that were captured when the listener was built.
 */
package app.callbacks;

import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.view.ErrorInfoView;

public final class ExportRangeRetryListener implements ErrorInfoView.OkClickListener {
    public final long end;
    public final ExportDataActivity owner;
    public final long start;

    public ExportRangeRetryListener(final ExportDataActivity owner, final long start, final long end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void onOkClicked() {
        ExportDataActivity activity = this.owner;
        activity.runQuery(this.start, this.end);
    }
}
