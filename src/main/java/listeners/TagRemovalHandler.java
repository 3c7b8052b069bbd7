/*
 * Reads the fragment's state, sessionTags and sessionType fields directly. In both branches the
 * tag set is changed in place, passed to associateTags or saveDefaultTags, and only then shown
 * again.
 */
package listeners;

import java.util.Set;

import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.TagsView;

/**
 * Removes a tag chip of the timer tab: from the running session's tags while a session runs,
 * otherwise from the default tags of the selected session type, and stores the result as the
 * tag picker's result does.
 */
public final class TagRemovalHandler implements TagsView.OnTagRemovedListener {
    public final TimerFragment fragment;

    public TagRemovalHandler(TimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTagRemoved(Tag tag) {
        if (fragment.state == TimerFragment.TimerState.STARTED) {
            fragment.sessionTags.remove(tag);
            fragment.associateTags(fragment.sessionTags);
            fragment.showTags(fragment.sessionTags);
        } else {
            // The set returned by tagsForType is edited and passed on; removing a tag it doesn't
            // contain leaves it unchanged but still saves and redraws.
            final Set<Tag> defaults = fragment.tagsForType(fragment.sessionType);
            defaults.remove(tag);
            fragment.saveDefaultTags(defaults);
            fragment.showTags(defaults);
        }
    }
}
