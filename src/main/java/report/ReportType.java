package report;

import android.content.Context;

import androidx.annotation.StringRes;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.reporting.reports.DailyDetailReport;
import net.garvotec.android.apps.focustimer.reporting.reports.DailySummaryReport;
import net.garvotec.android.apps.focustimer.reporting.reports.Report;

import app.ui.EnumSpinnerAdapter;

/**
 * The reports of the export screen, each with its name and the report that decides its rows: the
 * detail report lists every session, the summary report only the day totals.
 */
public enum ReportType implements EnumSpinnerAdapter.LabelFormatter {
    DAILY_DETAIL(R.string.activity_export_report_name_daily_detail, new DailyDetailReport()),
    DAILY_SUMMARY(R.string.activity_export_report_name_daily_summary, new DailySummaryReport());

    public final int labelRes;
    public final Report strategy;

    ReportType(@StringRes int labelRes, Report strategy) {
        this.labelRes = labelRes;
        this.strategy = strategy;
    }

    /**
     * Resolves the label at call time, so it follows the locale of the context passed in.
     */
    @Override
    public String format(Context context) {
        return context.getString(labelRes);
    }
}
