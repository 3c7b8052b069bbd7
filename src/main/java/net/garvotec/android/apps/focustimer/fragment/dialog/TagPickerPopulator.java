/*
 * Rebuilds the tag picker's chip containers each time a snapshot arrives. Each child becomes a
 * chip in the tags or the projects container according to its type. Chips already tapped keep
 * their state, and the add buttons are put back last.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;

import net.garvotec.android.apps.focustimer.model.Tag;

/**
 * Fills the tag picker with tags and projects from the snapshot.
 */
public class TagPickerPopulator extends TagPickerDialogFragment.AbstractTagsListener {
    /**
     * Fragment to work with.
     */
    public final TagPickerDialogFragment fragment;

    /**
     * Constructor
     *
     * @param pFragment fragment
     */
    public TagPickerPopulator(final TagPickerDialogFragment pFragment) {
        // A superclass that is an inner class needs an enclosing instance, so the fragment is
        // passed as the outer object of AbstractTagsListener.
        pFragment.super(null);
        fragment = pFragment;
    }

    @Override
    public void onDataChange(DataSnapshot pSnapshot) {
        // The chips tapped so far keep their state when the chips are rebuilt.
        fragment.keepChipSelection(fragment.mProjectsContainer);
        fragment.keepChipSelection(fragment.mTagsContainer);
        fragment.mTagsContainer.removeAllViews();
        fragment.mProjectsContainer.removeAllViews();
        ViewGroup container;
        for (DataSnapshot child : pSnapshot.getChildren()) {
            Tag typedTag = child.getValue(Tag.class);
            // Only the types "T", null and "P" get a chip; a child with any other type is left
            // out.
            if (typedTag.getType() == null || typedTag.getType().equals("T")) {
                // tag. Or not set
                container = fragment.mTagsContainer;
            } else if (typedTag.getType().equals("P")) {
                // project
                container = fragment.mProjectsContainer;
            } else {
                continue;
            }

            final int padding = fragment.chipPadding;
            container.addView(
                    fragment.createChip(
                            container,
                            true,
                            false,
                            padding,
                            typedTag,
                            fragment.selectedTags));
        }

        // removeAllViews also took the add buttons out, so they are re-added after the chips to
        // stay at the end of each container.
        fragment.mProjectsContainer.addView(fragment.mNewProjectButton);
        fragment.mTagsContainer.addView(fragment.mNewTagButton);
    }
}
