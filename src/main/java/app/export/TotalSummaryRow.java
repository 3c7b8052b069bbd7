/*
 * Holds the session count and total time for the whole report and shows them, formatted by
 * DataFormatter, in the total summary layout under type code 3. Unlike the day summary, its
 * writeTo writes no line, so the totals appear only on screen and not in the export file.
 */
package app.export;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.FileWriter;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;

public class TotalSummaryRow extends ExportRow {
    public final int sessionCount;
    public final long totalMillis;

    public TotalSummaryRow(int sessionCount, long totalMillis) {
        super(3, R.layout.activity_export_data_row_total_summary);
        this.sessionCount = sessionCount;
        this.totalMillis = totalMillis;
    }

    @Override
    public void bindView(View view) {
        final Context context = view.getContext();
        ((TextView) view.findViewById(R.id.summarySessions)).setText(
                DataFormatter.formatSessionCount(context, sessionCount));
        ((TextView) view.findViewById(R.id.summaryTime)).setText(
                DataFormatter.formatDuration(context, totalMillis));
    }

    @Override
    public void writeTo(Context context, FileWriter fileWriter, ExportColumns columns) {

    }
}
