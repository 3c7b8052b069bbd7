/*
 * Base type for reports that append export rows built from a session snapshot to a caller-supplied
 * list, given the date range, its bounds and a tag filter.
 */
package net.garvotec.android.apps.focustimer.reporting.reports;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;

import java.util.List;
import java.util.Set;

import net.garvotec.android.apps.focustimer.model.DateRange;
import net.garvotec.android.apps.focustimer.model.Tag;
import app.export.ExportRow;

import filter.TagFilterCondition;

public abstract class Report {
    public abstract void populate(Context context, int reportType, List<ExportRow> items, DataSnapshot dataSnapshot, DateRange dateRange, long startDate, long endDate, Set<Tag> tags, TagFilterCondition filteringCondition);

}
