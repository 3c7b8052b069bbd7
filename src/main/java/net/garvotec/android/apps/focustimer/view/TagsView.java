/*
 * Rebuilds all of its child views from scratch in updateTagsView: an optional condition label, one
 * coloured chip per tag sorted by label, then the add and pick chips when their listener or
 * callback exists. Every setter that changes which chips appear stores its value and redraws from
 * the stored tags and condition, so settings can be applied in any order. The pick chip calls
 * showPickerDialog, which chooses the dialog and its fragment manager from the interfaces the
 * callback implements.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.callbacks2.CallbackAdapter;
import app.settings.TagClickListener;
import app.ui.EnumSpinnerAdapter;

import filter.TagFilterCondition;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagPickerDialogFragment;
import net.garvotec.android.apps.focustimer.model.Tag;

/**
 * Shows a set of tags as chips, optionally followed by an "add" chip (when an AddTagListener is
 * set) and a "pick tags" chip (when a callback is set and the button is enabled). The pick chip
 * opens the tag picker (or the dialog a DialogFragmentProvider gives) for the callback's host.
 * Tapping a chip's icon on a deleteable chip reports OnTagRemovedListener.onTagRemoved through
 * ChipClickListener; tapping the chip reports the click through TagClickListener.
 */
public class TagsView extends FlowLayout {

    public OnTagRemovedListener onTagRemovedListener;
    public OnTagClickedListener onTagClickedListener;
    public AddTagListener addTagListener;
    public Callback callback;
    /**
     * Both flags start true and are read only while chips are built, so change them through their
     * setters to get a redraw.
     */
    public boolean displayPickTagsButton = true;
    public boolean deleteableChips = true;

    /**
     * The collection last given to updateTagsView; the setters redraw from it.
     */
    public Collection<Tag> tags = Collections.emptySet();
    /**
     * Condition last passed to updateTagsView, reused by the setters' redraws.
     */
    public TagFilterCondition filteringCondition;

    public TagsView(final Context context) {
        this(context, null);
    }

    public TagsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the chips with one chip per tag (sorted by label), then the add and pick chips. A
     * non-null condition is shown as a label in front of the chips.
     */
    public void updateTagsView(final Collection<Tag> tags, final TagFilterCondition condition) {
        // The caller's collection is kept, not copied, so changes to it show at the next redraw;
        // null becomes an empty set.
        this.tags = tags != null ? tags : Collections.<Tag>emptySet();
        this.filteringCondition = condition;
        // Every call discards all children, so chips and their listeners never pile up.
        removeAllViews();

        final int margin = getResources().getDimensionPixelSize(R.dimen.tags_view_chip_margin);
        // With no tags, the condition label is left out too.
        if (condition != null && !this.tags.isEmpty()) {
            final TextView conditionLabel = new TextView(getContext());
            // TagFilterCondition implements LabelFormatter, so this shows the condition's
            // localized label.
            conditionLabel.setText(condition instanceof EnumSpinnerAdapter.LabelFormatter
                    ? ((EnumSpinnerAdapter.LabelFormatter) condition).format(getContext())
                    : condition.toString());
            addView(conditionLabel, createLayoutParams(margin));
        }

        // Sorts a copy, so the stored collection keeps its own order.
        final List<Tag> sortedTags = new ArrayList<>(this.tags);
        // Case is ignored, and String.valueOf turns a null label into "null"; for example, "apple"
        // sorts before "Banana".
        Collections.sort(sortedTags, (first, second) -> String.valueOf(first.getLabel())
                .compareToIgnoreCase(String.valueOf(second.getLabel())));
        for (final Tag tag : sortedTags) {
            final ChipView chip = new ChipView(getContext(), null);
            chip.setTag(tag);
            chip.setChipText(tag.getLabel());
            chip.setTextColor(Color.WHITE);
            chip.setIconColor(Color.WHITE);
            chip.setBackgroundColor(tag.getColor());
            if (deleteableChips) {
                chip.setDeleteable(true);
                chip.setOnChipDeletedListener(new CallbackAdapter(this));
            }
            // Every tag chip gets a click listener, whether or not onTagClickedListener is set.
            chip.setOnClickListener(new TagClickListener(this));
            addView(chip, createLayoutParams(margin));
        }

        if (addTagListener != null) {
            final ChipView addChip = new ChipView(getContext(), null);
            addChip.setId(R.id.tags_view_add_button);
            addChip.setChipText(getContext().getString(R.string.tags_view_add_tag));
            // The lambda reads addTagListener at tap time; setAddTagListener redraws, so setting
            // it to null also removes this chip.
            addChip.setOnClickListener(v -> addTagListener.onAddTag());
            addView(addChip, createLayoutParams(margin));
        }

        // Both conditions are needed, because showPickerDialog relies on callback being non-null.
        if (displayPickTagsButton && callback != null) {
            final ChipView pickChip = new ChipView(getContext(), null);
            pickChip.setId(R.id.tags_view_pick_button);
            pickChip.setChipText(getContext().getString(R.string.tags_view_pick_tags));
            pickChip.setOnClickListener(v -> showPickerDialog());
            addView(pickChip, createLayoutParams(margin));
        }
    }

    public final FlowLayout.LayoutParams createLayoutParams(final int margin) {
        final FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same margin on all four sides spaces the chips in the flow.
        layoutParams.setMargins(margin, margin, margin, margin);
        return layoutParams;
    }

    /**
     * Opens the dialog for the pick chip. A DialogFragmentProvider gives its own dialog; otherwise
     * a TagPickerDialogFragment is built with the callback's selected tags. A TargetFragmentCallback
     * gets the result as target fragment with its request code; a FragmentManagerCallback only
     * gives the manager, so the result goes to the activity.
     */
    public void showPickerDialog() {
        final DialogFragment dialog;
        // A DialogFragmentProvider must also implement Callback to be set, since it doesn't extend
        // it.
        if (callback instanceof DialogFragmentProvider) {
            dialog = ((DialogFragmentProvider) callback).getDialogFragment();
        } else {
            final Bundle args = new Bundle();
            // The selected tags are copied into an ArrayList for the Parcelable list argument.
            args.putParcelableArrayList(TagPickerDialogFragment.SELECTED_TAGS_KEY,
                    new ArrayList<>(callback.getSelectedTags()));
            args.putBoolean(TagPickerDialogFragment.SHOW_ADD_PROJECT_BUTTON_KEY, true);
            dialog = new TagPickerDialogFragment();
            dialog.setArguments(args);
        }

        final FragmentManager fragmentManager;
        // The callback must be a TargetFragmentCallback or a FragmentManagerCallback; anything
        // else fails with a ClassCastException in the else branch.
        if (callback instanceof TargetFragmentCallback) {
            final TargetFragmentCallback targetCallback = (TargetFragmentCallback) callback;
            final Fragment targetFragment = targetCallback.getTargetFragment();
            // The reply carries the callback's request code, and the dialog is shown from the
            // target's parent fragment manager.
            dialog.setTargetFragment(targetFragment, targetCallback.getRequestCode());
            fragmentManager = targetFragment.getParentFragmentManager();
        } else {
            fragmentManager = ((FragmentManagerCallback) callback).getDialogFragmentManager();
        }
        // FRAGMENT_TAG is used for every dialog here, including one from a DialogFragmentProvider.
        dialog.show(fragmentManager, TagPickerDialogFragment.FRAGMENT_TAG);
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
        // Redraws so that the pick chip appears or disappears with the callback.
        updateTagsView(tags, filteringCondition);
    }

    /**
     * No redraw, because building chips never reads this listener or onTagClickedListener.
     */
    public void setOnTagRemovedListener(final OnTagRemovedListener onTagRemovedListener) {
        this.onTagRemovedListener = onTagRemovedListener;
    }

    public void setOnTagClickedListener(final OnTagClickedListener onTagClickedListener) {
        this.onTagClickedListener = onTagClickedListener;
    }

    public void setAddTagListener(final AddTagListener addTagListener) {
        this.addTagListener = addTagListener;
        updateTagsView(tags, filteringCondition);
    }

    public void setDisplayPickTagsButton(final boolean displayPickTagsButton) {
        this.displayPickTagsButton = displayPickTagsButton;
        updateTagsView(tags, filteringCondition);
    }

    public void setDeleteableChips(final boolean deleteableChips) {
        this.deleteableChips = deleteableChips;
        updateTagsView(tags, filteringCondition);
    }

    /**
     * Told when the icon of a deleteable chip is tapped (see app.ui.ChipClickListener).
     */
    public interface OnTagRemovedListener {
        void onTagRemoved(Tag tag);
    }

    /**
     * Marks the host told of chip taps; app.settings.TagClickListener does the work.
     */
    public interface OnTagClickedListener {
    }

    public interface AddTagListener {
        void onAddTag();
    }

    /**
     * Gives the tags that the picker opens with.
     */
    public interface Callback {
        /**
         * Read each time the pick chip is tapped, so the picker opens with the current set.
         */
        Set<Tag> getSelectedTags();
    }

    public interface TargetFragmentCallback extends Callback {
        /**
         * Must be non-null: its parent fragment manager shows the dialog, and it receives the
         * result.
         */
        Fragment getTargetFragment();

        int getRequestCode();
    }

    public interface FragmentManagerCallback extends Callback {
        /**
         * The dialog is shown without a target, so TagPickerOkListener sends the result to the
         * activity.
         */
        FragmentManager getDialogFragmentManager();
    }

    /**
     * Its dialog replaces the TagPickerDialogFragment, and no selected-tags or add-project
     * arguments are set for it.
     */
    public interface DialogFragmentProvider {
        DialogFragment getDialogFragment();
    }
}
