package net.garvotec.android.apps.focustimer.reporting.reports;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;

import java.util.List;
import java.util.Set;

import net.garvotec.android.apps.focustimer.model.DateRange;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.reporting.FilteringCondition;
import net.garvotec.android.apps.focustimer.reporting.TagReader;
import net.garvotec.android.apps.focustimer.reporting.items.AbstractReportItem;

/**
 * Fills a list of report items from a database snapshot of sessions. Implementations append to
 * items, so the caller owns and supplies the list.
 */
public abstract class Report {
    public abstract void populate(Context context, TagReader tagReader, int reportType, List<AbstractReportItem> items, DataSnapshot dataSnapshot, DateRange dateRange, long startDate, long endDate, Set<Tag> tags, FilteringCondition filteringCondition);

}
