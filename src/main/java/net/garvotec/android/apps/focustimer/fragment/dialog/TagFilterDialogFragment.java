package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.MainDialogListener;

import filter.TagFilterCondition;

import java.util.ArrayList;
import java.util.Collection;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Tag;

/**
 * Dialog that shows list of tags that can be used to filter tags.
 */
public class TagFilterDialogFragment extends TagPickerDialogFragment {

    /**
     * Show "clear filter" button.
     */
    public static final String ARG_SHOW_CLEAR_FILTER_BUTTON = ARGS_PREFIX + "SHOW_CLEAR_FILTER_BUTTON";

    /**
     * Filtering condition of the dialog.
     */
    public static final String ARG_FILTERING_CONDITIONS = ARGS_PREFIX +
            "FILTERING_CONDITIONS";

    /**
     * Creates a new instance.
     *
     * @param pSelectedTags         selected tags.
     * @param pFilteringCondition   filtering condition -- OR/AND
     * @param pShowAddProjectButton true, if button to new project creation should be shown.
     * @return Instance of {@link TagFilterDialogFragment}
     */
    public static TagFilterDialogFragment newInstance(
            Collection<Tag> pSelectedTags, TagFilterCondition pFilteringCondition, boolean pShowAddProjectButton) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList(SELECTED_TAGS_KEY, new ArrayList<>(pSelectedTags));
        args.putBoolean(SHOW_ADD_PROJECT_BUTTON_KEY, pShowAddProjectButton);
        // This factory always asks for the clear-filter button. The false default below applies
        // only when the argument is absent.
        args.putBoolean(ARG_SHOW_CLEAR_FILTER_BUTTON, true);
        args.putSerializable(ARG_FILTERING_CONDITIONS, pFilteringCondition);
        TagFilterDialogFragment result = new TagFilterDialogFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public int getTitleRes() {
        return R.string.fragment_tag_filter_dialog_title;
    }

    @Override
    public TagFilterCondition getFilteringCondition() {
        // Null when the argument was never set.
        return (TagFilterCondition)
                getArguments().getSerializable(ARG_FILTERING_CONDITIONS);
    }

    @Override
    public int getInstructionsRes() {
        return R.string.fragment_tag_filter_top_text;
    }

    @Override
    public void configureDialog(AlertDialog.Builder builder) {
        if (getArguments().getBoolean(ARG_SHOW_CLEAR_FILTER_BUTTON, false)) {
            // The target fragment, or else the activity, is told through TagFilterListener.
            builder.setNeutralButton(R.string.fragment_tag_filtering_btn_clear_filter, new MainDialogListener(this));
        }
    }

    /**
     * Extends TagSelectionListener so one target receives both tag selections and the clear
     * request.
     */
    public interface TagFilterListener extends TagSelectionListener {
        void onClearFilter();
    }
}
