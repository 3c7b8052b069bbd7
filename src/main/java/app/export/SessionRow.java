/*
 * Represents one finished session with its tags in the export. bindView shows its time range,
 * session type and tags, and hides the tags line when the formatted tags are empty. writeTo fills
 * all eight columns and writes them as one tab-separated line: date, Session, start, end, hours,
 * minutes, type and tags.
 */
package app.export;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;

public class SessionRow extends ExportRow {
    public final Session session;
    public final Set<Tag> tags;
    /**
     * Not final, so the clock style for the start and end columns can be changed after the row is
     * built.
     */
    public boolean use24HourClock;

    public SessionRow(Session session, Set<Tag> tags, boolean use24HourClock) {
        super(6, R.layout.activity_export_data_row_session);
        this.session = session;
        this.tags = tags;
        this.use24HourClock = use24HourClock;
    }

    @Override
    public void bindView(View view) {
        String timeInfo = DataFormatter.formatTimeRange(view.getContext(), session.getStartedAt(), session.getFinishedAt());
        TextView timeInfoTextView = view.findViewById(R.id.timeInfo);
        timeInfoTextView.setText(timeInfo);

        TextView sessionTypeInfo = view.findViewById(R.id.sessionTypeInfo);
        sessionTypeInfo.setText(session.getSessionTypeEx().buttonTextResId);

        String tagsText = DataFormatter.formatTags(tags);
        TextView tagsTextView = view.findViewById(R.id.tagsInfo);

        if (tagsText.isEmpty()) {
            tagsTextView.setVisibility(View.GONE);
        } else {
            tagsTextView.setVisibility(View.VISIBLE);
            tagsTextView.setText(tagsText);
        }
    }

    @Override
    public void writeTo(Context context, FileWriter fileWriter, ExportColumns columns) throws IOException {
        // The date column holds the session start as a numeric date without the year, in the form
        // the device locale gives.
        final String dateStr = DateUtils.formatDateTime(context, session.getStartedAt(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        // The duration is finish minus start in milliseconds; DataFormatter splits it into whole
        // hours and minutes for two columns.
        final long diff = session.getFinishedAt() - session.getStartedAt();
        final int hours = DataFormatter.getWholeHours(diff);
        final int minutes = DataFormatter.roundToMinutesLogged(diff);

        final String start = DataFormatter.formatClockTime(session.getStartedAt(), use24HourClock);
        final String finish = DataFormatter.formatClockTime(session.getFinishedAt(), use24HourClock);

        HashMap<String, Object> valuePairs = new HashMap<>();
        valuePairs.put(ExportColumns.columnNames[0], dateStr);
        valuePairs.put(ExportColumns.columnNames[1], "Session");
        valuePairs.put(ExportColumns.columnNames[2], start);
        valuePairs.put(ExportColumns.columnNames[3], finish);
        valuePairs.put(ExportColumns.columnNames[4], hours);
        valuePairs.put(ExportColumns.columnNames[5], minutes);
        // The session type is written as the localized text of its button label resource.
        valuePairs.put(ExportColumns.columnNames[6], context.getString(session.getSessionTypeEx().buttonTextResId));
        valuePairs.put(ExportColumns.columnNames[7], DataFormatter.formatTags(tags));

        // Every column has a key here, so each field is written; a column added to ExportColumns
        // without a value would stay empty between its tabs.
        for (int i = 0; i < ExportColumns.columnNames.length; i++) {
            String columnName = ExportColumns.columnNames[i];
            if (valuePairs.containsKey(columnName)) {
                fileWriter.write(valuePairs.get(columnName).toString());
            }

            if (i < ExportColumns.columnNames.length - 1) {
                fileWriter.write("\t");
            }
        }

        fileWriter.write("\n");
    }
}
