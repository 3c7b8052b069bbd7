/*
 * Delivers the picker's result when OK is tapped. It reads the selected projects and tags from the
 * fragment's two containers and calls onTagsSelected on the target fragment, or else on the
 * activity, with the fragment's target request code. The condition spinner is read only for the
 * filter dialog.
 */
package dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import filter.TagFilterCondition;

import net.garvotec.android.apps.focustimer.fragment.dialog.TagPickerDialogFragment;

/**
 * OK button of the tag picker: hands the selected projects and tags (and, for the filter dialog,
 * the chosen condition) to the target fragment, or to the activity when there is no target.
 */
public final class TagPickerOkListener implements DialogInterface.OnClickListener {
    public final TagPickerDialogFragment fragment;
    public final boolean isTagFilterSetting;

    public TagPickerOkListener(final TagPickerDialogFragment fragment, final boolean isTagFilterSetting) {
        this.fragment = fragment;
        this.isTagFilterSetting = isTagFilterSetting;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // Outside the filter setting the condition is null, and the spinner isn't touched.
        final TagFilterCondition condition = isTagFilterSetting
                ? (TagFilterCondition) fragment.mFilteringConditionsSpinner.getSelectedItem() : null;
        final Fragment targetFragment = fragment.getTargetFragment();
        final Object listener = targetFragment != null ? targetFragment : fragment.getActivity();
        // Fails fast with an AssertionError; with neither a target nor an activity, listener is
        // null and the message starts with null.
        if (!(listener instanceof TagPickerDialogFragment.TagSelectionListener)) {
            throw new AssertionError(listener + " has to implement "
                    + TagPickerDialogFragment.TagSelectionListener.class.getName());
        }
        ((TagPickerDialogFragment.TagSelectionListener) listener).onTagsSelected(fragment.getTargetRequestCode(),
                fragment.getSelectedTags(fragment.mProjectsContainer),
                fragment.getSelectedTags(fragment.mTagsContainer), condition);
    }
}
