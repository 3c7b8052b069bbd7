/*
 * Turns a query snapshot of sessions into an ordered list of export rows for a day-by-day report.
 * Only finished sessions that pass the optional tag filter are used. They are grouped into runs of
 * equal formatted start date, and each run is opened by a date header and closed by a day summary,
 * with optional per-session rows between. Once the loop has counted everything, a total summary
 * goes right after the report header and a bottom row ends the list.
 */
package net.garvotec.android.apps.focustimer.reporting.reports;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.firebase.database.DataSnapshot;

import java.util.List;
import java.util.Set;

import net.garvotec.android.apps.focustimer.model.DateRange;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;
import app.export.ExportRow;
import app.export.DateHeaderRow;
import app.export.DaySummaryRow;
import app.export.ReportBottomRow;
import app.export.ReportHeaderRow;
import app.export.SessionRow;
import app.export.TotalSummaryRow;
import filter.TagFilterCondition;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;

import timber.log.Timber;

public class DailyDetailReport extends Report {
    @Override
    public void populate(Context context, int reportType, List<ExportRow> items, DataSnapshot dataSnapshot,
                         DateRange dateRange, long startDate, long endDate, Set<Tag> filterTags, TagFilterCondition filteringCondition) {
        ReportHeaderRow reportHeader = new ReportHeaderRow(context, reportType, dateRange, startDate, endDate, filterTags, filteringCondition);
        items.add(reportHeader);

        // Filtering applies only when tags were chosen. With an empty tag set every finished
        // session is kept, and with a null condition a non-empty set also keeps all sessions.
        boolean applyFilters = !filterTags.isEmpty();
        boolean showSessionRows = showSessionRows();
        boolean using24HourFormat = DateFormat.is24HourFormat(context);

        String lastDate = null;
        int totalNumberOfSessions = 0,
                dailyNumberOfSessions = 0;
        long dailyTotalSessionLength = 0,
                totalSessionLength = 0;
        Timber.d("Processing dataSnapshot: %s", dataSnapshot);
        // A new day is detected by comparing each date with the previous one, so the children must
        // arrive ordered by start time. A date seen again after another day would get a second
        // header and summary.
        for (DataSnapshot dbSession : dataSnapshot.getChildren()) {
            Timber.d(" - %s", dbSession);
            Session session = dbSession.getValue(Session.class);
            if (session.getState() == SessionState.FINISHED) {
                Set<Tag> sessionTags = FocusPeriodFinishService.readTags(dbSession.child("tags"));
                if (applyFilters) {
                    if (filteringCondition != null && !filteringCondition.matches(sessionTags, filterTags)) {
                        // condition is not met.
                        Timber.d("No match, skipping record");
                        continue;
                    }
                } else {
                    Timber.d("filter not applied");
                }

                String date = DataFormatter.formatDate(context, session.getStartedAt());

                if (lastDate == null) {
                    items.add(new DateHeaderRow(date, showSessionRows));
                    lastDate = date;
                }

                // When the date changes, the finished day is summarised before the new header and
                // the daily counters are reset. The first kept session only opens a header, since
                // lastDate then already equals its date.
                if (!date.equals(lastDate)) {
                    // Add new day summary
                    DaySummaryRow daySummary = new DaySummaryRow(lastDate, dailyNumberOfSessions, dailyTotalSessionLength);
                    items.add(daySummary);
                    // Add new header for the day
                    DateHeaderRow dateHeader = new DateHeaderRow(date, showSessionRows);
                    items.add(dateHeader);
                    // reset state for next day
                    lastDate = date;
                    dailyNumberOfSessions = 0;
                    dailyTotalSessionLength = 0;
                }

                if (showSessionRows) {
                    SessionRow sessionRow = new SessionRow(session, sessionTags, using24HourFormat);
                    items.add(sessionRow);
                }

                // increment accumulators.
                dailyNumberOfSessions += 1;
                totalNumberOfSessions += 1;
                // Example: sessions of 25 and 50 minutes on one day and 30 on the next give day
                // summaries of 2/75 and 1/30 and a total of 3/105. Lengths are in the units of the
                // session timestamps.
                long sessionLength = session.getFinishedAt() - session.getStartedAt();
                dailyTotalSessionLength += sessionLength;
                totalSessionLength += sessionLength;
            }
        }

        Timber.d("Query processing finished.");

        // Add last day summary
        if (lastDate != null) {
            DaySummaryRow daySummary = new DaySummaryRow(lastDate, dailyNumberOfSessions, dailyTotalSessionLength);
            items.add(daySummary);
        }

        // Total summary
        TotalSummaryRow totalSummary = new TotalSummaryRow(totalNumberOfSessions, totalSessionLength);
        // Inserted at index 1 so it sits just after the report header; this relies on items being
        // empty when populate began.
        items.add(1, totalSummary);

        items.add(new ReportBottomRow());
    }

    /**
     * Returns true so every kept session gets its own row; subclasses override it to drop them.
     */
    protected boolean showSessionRows() {
        return true;
    }
}
