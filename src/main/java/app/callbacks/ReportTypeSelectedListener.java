/*
 * Passes a new report type choice from the export screen's spinner through the STANDARD edition
 * check. Once the choice is allowed, it goes to a SelectionDispatcher with this listener, the
 * adapter and the chosen position. When the check fails, only the upgrade dialog is shown.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import app.focustimer.core.EditionManager;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import app.ui.EnumSpinnerAdapter;
import app.upload.SelectionDispatcher;

public class ReportTypeSelectedListener implements AdapterView.OnItemSelectedListener {

    public final ExportDataActivity activity;
    public final EnumSpinnerAdapter listAdapter;

    public ReportTypeSelectedListener(ExportDataActivity activity, EnumSpinnerAdapter adapter) {
        this.activity = activity;
        this.listAdapter = adapter;
    }

    /**
     * Uses the same request code, 147, as the date range listener, so both checks report an
     * upgrade result under one code.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Selections made before the sessions are ready are ignored, and nothing replays them once
        // loading finishes.
        // Selecting the type already in use (as a spinner does when laid out or restored) is no change.
        if (activity.sessionsReady && listAdapter.getItem(position) != activity.reportType) {
            // The chosen position is captured now. queryIdle is read at the moment of selection.
            EditionManager.checkPaidVersion(activity, 147, EditionManager.Edition.STANDARD,
                    new SelectionDispatcher(ReportTypeSelectedListener.this, listAdapter, position), activity.queryIdle);


        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // nop
    }

}
