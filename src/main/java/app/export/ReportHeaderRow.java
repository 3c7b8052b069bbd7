/*
 * Builds the report header: the report name, the formatted date range and, when tags filter the
 * report, a line describing that filter. bindView shows these in the header layout and hides the
 * filter text when there is none. writeTo writes them as escaped lines, then an empty line and the
 * tab-separated column titles that the data rows follow.
 */
package app.export;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.DateRange;
import net.garvotec.android.apps.focustimer.model.Tag;
import filter.TagFilterCondition;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;

public class ReportHeaderRow extends ExportRow {
    /**
     * Kept from construction and used by both bindView and writeTo to format the date range and
     * read strings.
     */
    public Context context;
    public final int reportNameRes;
    public final DateRange period;
    public final long startMillis;
    public final long endMillis;
    public final String filterText;

    public ReportHeaderRow(Context context, int reportNameRes, DateRange period, long startMillis, long endMillis, Set<Tag> filterTags, TagFilterCondition filter) {
        super(1, R.layout.activity_export_data_row_report_header);
        this.context = context;
        this.period = period;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.reportNameRes = reportNameRes;
        // An empty tag set leaves filterText null, which hides the filter line on screen and skips
        // it in the file.
        this.filterText = filterTags.isEmpty() ? null : buildFilterText(context, filterTags, filter);
    }

    public static String buildFilterText(Context context, Set<Tag> filterTags, TagFilterCondition filter) {
        String tagsText = DataFormatter.formatTags(filterTags);
        // With one tag, a NOT condition picks the negated single-tag text and any other condition
        // picks the plain one; with two or more tags, the condition's own headerRes text is used.
        return filterTags.size() == 1 ?
                (filter != TagFilterCondition.NOT ?
                        context.getString(R.string.filtering_header_one_tag, tagsText) :
                        context.getString(R.string.filtering_header_one_tag_not, tagsText)) :
                context.getString(filter.headerRes, tagsText);
    }

    @Override
    public void bindView(View view) {
        ((TextView) view.findViewById(R.id.reportName)).setText(reportNameRes);
        ((TextView) view.findViewById(R.id.dateRange)).setText(period.format(context, startMillis, endMillis));

        final TextView filterText = view.findViewById(R.id.filterText);

        if (this.filterText != null) {
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(this.filterText);
        } else {
            filterText.setVisibility(View.GONE);
        }
    }

    @Override
    public void writeTo(Context context, FileWriter fileWriter, ExportColumns columns) throws IOException {
        // The stored context is used here rather than the context argument.
        writeEscapedLine(fileWriter, this.context.getString(reportNameRes));
        writeEscapedLine(fileWriter, period.format(this.context, startMillis, endMillis));
        if (filterText != null) {
            writeEscapedLine(fileWriter, filterText);
        }
        writeEscapedLine(fileWriter, "");

        // Column titles are written as they are, without escaping, with a tab between each and a
        // newline at the end.
        for (int i = 0; i < ExportColumns.columnNames.length; i++) {
            String columnName = ExportColumns.columnNames[i];
            fileWriter.write(columnName);
            if (i < ExportColumns.columnNames.length - 1) {
                fileWriter.write("\t");
            }
        }
        fileWriter.write("\n");
    }
}
