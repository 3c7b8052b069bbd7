/*
 * Runs when EditionManager reports the action allowed: it copies the chosen match condition and
 * tags into ExportDataActivity and reloads the export data.
 */
package app.callbacks;

import java.util.Collection;

import app.focustimer.core.EditionManager;
import filter.TagFilterCondition;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;

public final class ExportCallback implements EditionManager.Callback {
    public final ExportDataActivity activity;
    public final TagFilterCondition filterCondition;
    public final Collection selected;
    public final Collection added;

    public ExportCallback(final ExportDataActivity activity, final TagFilterCondition filterCondition, final Collection selected, final Collection added) {
        this.activity = activity;
        this.filterCondition = filterCondition;
        this.selected = selected;
        this.added = added;
    }

    @Override
    public final void onAllowed() {
        activity.tagMatcher = this.filterCondition;
        // The filter is cleared first so tags from an earlier choice do not remain. It then holds
        // the selected tags followed by the added ones before reloadData runs.
        activity.tagsFilter.clear();
        activity.tagsFilter.addAll(this.selected);
        activity.tagsFilter.addAll(this.added);
        activity.reloadData();
    }
}
