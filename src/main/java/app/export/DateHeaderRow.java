/*
 * Binds a date heading row, type code 1, into its layout: the date string fills the text view, and
 * the separator view is shown or set to GONE (taking no space) according to showSeparator. Its
 * writeTo adds nothing to the export file.
 */
package app.export;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.FileWriter;

import net.garvotec.android.apps.focustimer.R;

public class DateHeaderRow extends ExportRow {
    public final String date;
    public final boolean showSeparator;

    public DateHeaderRow(String date, boolean showSeparator) {
        super(1, R.layout.activity_export_data_row_date_header);
        this.date = date;
        this.showSeparator = showSeparator;
    }

    @Override
    public void bindView(View view) {
        TextView textView = view.findViewById(R.id.date);
        textView.setText(date);
        view.findViewById(R.id.separator).setVisibility(showSeparator ? View.VISIBLE : View.GONE);
    }

    @Override
    public void writeTo(Context context, FileWriter fileWriter, ExportColumns columns) {

    }
}
