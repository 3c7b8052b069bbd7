/*
 * Produces the daily report with date headers and summaries but no per-session rows.
 */
package net.garvotec.android.apps.focustimer.reporting.reports;

public class DailySummaryReport extends DailyDetailReport {

    @Override
    protected boolean showSessionRows() {
        return false;
    }
}
