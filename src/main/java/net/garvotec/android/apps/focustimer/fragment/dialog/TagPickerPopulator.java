package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.view.ViewGroup;

import d8.i_2;
import d8.m_2;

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
        // AbstractTagsListener is an inner class of TagPickerDialogFragment, so its constructor
        // needs pFragment as the enclosing instance.
        pFragment.super(null);
        fragment = pFragment;
    }

    @Override
    public void populate(q7.a_2 pSnapshot) {
        // Both containers are emptied first so that repeated snapshots don't duplicate chips.
        fragment.mTagsContainer.removeAllViews();
        fragment.mProjectsContainer.removeAllViews();
        ViewGroup container;
        for (m_2 child : pSnapshot.b()) {
            pSnapshot.b_4.l(child.a.s);
            Tag typedTag = z7.b_2.b(i_2.e(child.b_4).s.getValue(), Tag.class);
            // A missing type or "T" puts the item among tags, and "P" puts it among projects. Any
            // other type is skipped.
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

        // The new-project and new-tag buttons are added back after clearing, so they always come
        // last.
        fragment.mProjectsContainer.addView(fragment.mNewProjectButton);
        fragment.mTagsContainer.addView(fragment.mNewTagButton);
    }
}
