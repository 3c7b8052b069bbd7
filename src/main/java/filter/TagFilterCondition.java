/*
 * Decides whether an item's tags pass a tag filter under one of three rules. Each rule also
 * supplies the string resources the filter UI shows: format gives the spinner label, and headerRes
 * gives the header.
 */
package filter;

import android.content.Context;

import java.util.Collection;

import app.ui.EnumSpinnerAdapter;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Tag;

/**
 * How a set of filter tags selects items by their tags: all of them, any of them, or none.
 */
public enum TagFilterCondition implements EnumSpinnerAdapter.LabelFormatter {
    AND(R.string.filtering_condition_and, R.string.filtering_header_and),
    OR(R.string.filtering_condition_or, R.string.filtering_header_or),
    NOT(R.string.filtering_condition_not, R.string.filtering_header_not);

    public final int labelRes;
    /**
     * Header text with the filter tags as its only argument.
     */
    public final int headerRes;

    TagFilterCondition(int labelRes, int headerRes) {
        this.labelRes = labelRes;
        this.headerRes = headerRes;
    }

    /**
     * With item tags {a, b} and filter tags {b, c}, AND gives false, OR true and NOT false. With
     * no filter tags, AND and NOT pass every item and OR passes none.
     */
    public boolean matches(Collection<Tag> itemTags, Collection<Tag> filterTags) {
        switch (this) {
            case AND:
                return itemTags.containsAll(filterTags);
            case OR:
                for (Tag tag : filterTags) {
                    if (itemTags.contains(tag)) {
                        return true;
                    }
                }
                return false;
            // Only NOT reaches default: it passes when none of the filter tags is among the item's
            // tags.
            default:
                for (Tag tag : filterTags) {
                    if (itemTags.contains(tag)) {
                        return false;
                    }
                }
                return true;
        }
    }

    @Override
    public String format(Context context) {
        return context.getString(labelRes);
    }
}
