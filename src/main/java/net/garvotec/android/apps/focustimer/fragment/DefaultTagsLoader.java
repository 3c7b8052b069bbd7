/*
 * Implements a Firebase value listener that refills one of `TimerFragment`'s default-tag sets from
 * a snapshot and then redraws the fragment. Each child is turned into a tag by the fragment, and a
 * database cancellation is handled by the inherited `onCancelled`.
 */
package net.garvotec.android.apps.focustimer.fragment;

import java.util.Set;

import com.google.firebase.database.DataSnapshot;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.model.Tag;

public class DefaultTagsLoader extends TimerFragment.CancelAwareListener {

    private final Set<Tag> tags;
    private final TimerFragment owner;

    public DefaultTagsLoader(TimerFragment owner, final Set<Tag> tags) {
        // `CancelAwareListener` is a non-static inner class of `TimerFragment`, so its constructor
        // needs this qualified call to bind the enclosing fragment.
        owner.super();
        this.owner = owner;
        this.tags = tags;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        // The set is shared with the fragment, for example as `workTags`. It is emptied in place
        // rather than replaced, so every holder of the reference sees the new contents.
        tags.clear();

        for (final DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
            final Tag tag = owner.tagFromSnapshot(childSnapshot);
            tags.add(tag);
        }
        owner.tagsSync.applyStoredTagSettings(tags, false);

        Timber.d("Got default tags: %s", tags);
        // Redraws with the fragment's current state, not a new one.
        owner.updateUi(owner.state);
    }
}
