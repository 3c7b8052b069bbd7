/*
 * Links the TagsView add chip to TagsEditActivity: a tap calls showTagEditDialog with null rather
 * than an existing Tag.
 */
package eventstore;

import net.garvotec.android.apps.focustimer.activity.TagsEditActivity;
import net.garvotec.android.apps.focustimer.view.TagsView;

/**
 * "Add" chip of the tags list in TagsEditActivity: opens the tag dialog for a new tag.
 */
public final class TagAddListener implements TagsView.AddTagListener {
    public final TagsEditActivity activity;

    public TagAddListener(final TagsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddTag() {
        activity.showTagEditDialog(null);
    }
}
