/*
 * Closing row of a report, with its own layout and type code 7; it binds no data to its view and
 * writes nothing to the export.
 */
package app.export;

import android.content.Context;
import android.view.View;

import java.io.FileWriter;

import net.garvotec.android.apps.focustimer.R;

public class ReportBottomRow extends ExportRow {
    public ReportBottomRow() {
        super(7, R.layout.activity_export_data_row_report_bottom);
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void writeTo(Context context, FileWriter fileWriter, ExportColumns columns) {

    }
}
