/*
 * Holds one day's session count and total time. bindView shows them as formatted text in the day
 * summary layout, and writeTo emits one tab-separated export line in the column order of
 * ExportColumns, with the date, a Day total label, hours, minutes and the count.
 */
package app.export;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;

public class DaySummaryRow extends ExportRow {
    public final String date;
    public final int sessionCount;
    public final long totalMillis;

    public DaySummaryRow(String date, int numberOfSessions, long numberOfMillis) {
        super(5, R.layout.activity_export_data_row_day_summary);
        this.date = date;
        this.sessionCount = numberOfSessions;
        this.totalMillis = numberOfMillis;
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
    public void writeTo(Context context, FileWriter fileWriter, ExportColumns columns) throws IOException {
        // DataFormatter splits the single total into whole hours and a minutes value, and each
        // goes to its own column.
        final int hour = DataFormatter.getWholeHours(totalMillis);
        final int minutes = DataFormatter.roundToMinutesLogged(totalMillis);

        // Values are keyed by column name. A column with no key stays empty but keeps its tab,
        // e.g. "d\tDay total\t\t\th\tm\tn\t", the session count n under Session Type.
        HashMap<String, Object> valuePairs = new HashMap<>();
        valuePairs.put(ExportColumns.columnNames[0], date);
        valuePairs.put(ExportColumns.columnNames[1], "Day total");
        valuePairs.put(ExportColumns.columnNames[4], hour);
        valuePairs.put(ExportColumns.columnNames[5], minutes);
        valuePairs.put(ExportColumns.columnNames[6], sessionCount);

        // Walks every column in order and writes a value only when one was keyed. A tab follows
        // every column but the last, so eight columns give seven tabs per line.
        for (int i = 0; i < ExportColumns.columnNames.length; i++) {
            String columnName = ExportColumns.columnNames[i];
            if (valuePairs.containsKey(columnName)) {
                fileWriter.write(valuePairs.get(columnName).toString());
            }

            if (i < ExportColumns.columnNames.length - 1) {
                fileWriter.write("\t");
            }
        }

        // Each row ends its own line, so rows can be written to the same writer one after another.
        fileWriter.write("\n");
    }
}
