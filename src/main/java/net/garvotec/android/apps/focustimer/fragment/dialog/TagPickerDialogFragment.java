/*
 * Dialog for choosing projects and tags shown as chips in two flow layouts, optionally with
 * buttons that add new ones. onCreateDialog builds the view, and when this is a
 * TagFilterDialogFragment it also shows a spinner of TagFilterCondition values. onStart takes the
 * preselected tags from the arguments and attaches TagPickerPopulator to the user's "tags/<uid>"
 * node, and onStop detaches it. Child add dialogs use request codes 1 and 2, and onTagAdded stores
 * each new entry with its type and adds it as a selected chip. OK goes to TagPickerOkListener, and
 * the title, instructions, filter condition and builder setup can be overridden.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wefika.flowlayout.FlowLayout;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import app.callbacks.SessionHolder;

import dialogs.TagPickerOkListener;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.ChipView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.ui.EnumSpinnerAdapter;

import app.util2.CommonUtils;

import filter.TagFilterCondition;

import util2.Checks;

public class TagPickerDialogFragment extends DialogFragment implements TagEditDialogFragment.TagEditListener {

    public static final String ARGS_PREFIX = TagPickerDialogFragment.class.getName() + ".args.";

    public static final String FRAGMENT_TAG = TagPickerDialogFragment.class.getName();

    public static final String SELECTED_TAGS_KEY = ARGS_PREFIX + "SELECTED_TAGS";

    public static final String SHOW_ADD_PROJECT_BUTTON_KEY = ARGS_PREFIX + "SHOW_ADD_PROJECT_BUTTON";

    /**
     * Both are set in onStart and kept so onStop can remove exactly that listener.
     */
    public DatabaseReference tagsReference;

    public ValueEventListener tagsListener;

    /**
     * Reassigned from the arguments on each onStart. addTagChip appends to it, and
     * keepChipSelection syncs it with the chips.
     */
    public List<Tag> selectedTags;

    /**
     * Pixel size set in onCreate, used as the margin on all four sides of each chip.
     */
    public int chipPadding;

    @BindView(R.id.projectsContainer)
    public FlowLayout mProjectsContainer;

    @BindView(R.id.tagsContainer)
    public FlowLayout mTagsContainer;

    @BindView(R.id.newProjectButton)
    public ChipView mNewProjectButton;

    @BindView(R.id.newTagButton)
    public ChipView mNewTagButton;

    @BindView(R.id.dialogInstructions)
    public TextView mInstructionsText;

    @BindView(R.id.filteringConditionsLabel)
    public TextView mFilteringConditionsLabel;

    @BindView(R.id.filteringCondition)
    public Spinner mFilteringConditionsSpinner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ViewGroup dialogLayout = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_tag_picker_dialog, null);

        ButterKnife.bind(this, dialogLayout);

        mInstructionsText.setText(getInstructionsRes());
        // A missing key reads as false, which hides both add buttons.
        boolean showAddProjectButton = getArguments().getBoolean(SHOW_ADD_PROJECT_BUTTON_KEY);
        int visibilityOfAddButton = showAddProjectButton ? View.VISIBLE : View.GONE;
        mNewProjectButton.setVisibility(visibilityOfAddButton);
        mNewTagButton.setVisibility(visibilityOfAddButton);

        // Filter mode is chosen by the runtime class, not by an argument.
        boolean isTagFilterSetting = this instanceof TagFilterDialogFragment;

        if (isTagFilterSetting) {
            mFilteringConditionsLabel.setVisibility(View.VISIBLE);
            mFilteringConditionsSpinner.setVisibility(View.VISIBLE);
            mFilteringConditionsSpinner.setAdapter(new EnumSpinnerAdapter(
                    getContext(), TagFilterCondition.values()));
            TagFilterCondition currentFilteringCondition = getFilteringCondition();
            TagFilterCondition[] conditions = TagFilterCondition.values();
            // Finds the index of the current condition in values() order, and position stays -1
            // when nothing matches.
            int position = -1;
            for (int i = 0; i < conditions.length; i++) {
                if (conditions[i] == currentFilteringCondition) {
                    position = i;
                    break;
                }
            }
            mFilteringConditionsSpinner.setSelection(position);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getTitleRes());
        builder.setView(dialogLayout);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The listener is told whether the spinner's condition applies.
        builder.setPositiveButton(android.R.string.ok, new TagPickerOkListener(this, isTagFilterSetting));

        // Runs before create() so subclasses can add to the builder.
        configureDialog(builder);

        return builder.create();
    }

    public int getTitleRes() {
        return R.string.fragment_tag_picker_dialog_title;
    }

    /**
     * The base picker has no condition; it is only read in filter mode.
     */
    public TagFilterCondition getFilteringCondition() {
        return null;
    }

    public int getInstructionsRes() {
        return R.string.fragment_tag_picker_top_text;
    }

    public void configureDialog(AlertDialog.Builder builder) {

    }

    /**
     * The empty arguments make the edit dialog treat this as a new tag, and request code 2 makes
     * onTagAdded store it with type "T" in mTagsContainer.
     */
    @OnClick(R.id.newTagButton)
    public void onNewTagButtonClicked() {
        Bundle args = new Bundle();
        TagEditDialogFragment dialogFragment = new TagEditDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(this, 2);
        dialogFragment.show(getFragmentManager(), TagEditDialogFragment.TAG_PICKER_FRAGMENT_TAG);
    }

    @OnClick(R.id.newProjectButton)
    public void onNewProjectButtonClicked() {
        Bundle args = new Bundle();
        // An explicit null reads the same as an absent key, so the dialog opens in add mode;
        // request code 1 maps to type "P" in mProjectsContainer.
        args.putParcelable(TagEditDialogFragment.TAG_TO_EDIT_KEY, null); //because we are adding this is null
        ProjectEditDialogFragment dialogFragment = new ProjectEditDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(this, 1);
        dialogFragment.show(getFragmentManager(), ProjectEditDialogFragment.TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        //loading tags from database, not from saved instance state
        FirebaseUser user = ((SessionHolder) getActivity()).getState();
        Checks.requireNonNull(user, "user");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        selectedTags = getArguments()
                .getParcelableArrayList(SELECTED_TAGS_KEY);
        String uid = CommonUtils.findFirebaseUid(user);
        Checks.requireUserId(uid, "uid");
        // keepSynced(true) asks Firebase to keep this node cached locally, so the chips can fill
        // from the local copy.
        tagsReference = database.getReference("tags/" + uid);
        tagsReference.keepSynced(true);
        // The listener is stored in tagsListener so onStop removes the same instance.
        tagsReference.addValueEventListener((tagsListener = new TagPickerPopulator(this)));
    }

    /**
     * Code 1 stores a project and code 2 a tag, each written under its UUID child; any other code
     * returns before writing. onStart must already have run, since tagsReference is used here.
     */
    @Override
    public void onTagAdded(int requestCode, Tag tag) {
        FlowLayout container;
        switch (requestCode) {
            case 1:
                tag.setType("P");
                tagsReference.child(tag.getUuid()).setValue(tag);
                container = mProjectsContainer;
                break;
            case 2:
                tag.setType("T");
                tagsReference.child(tag.getUuid()).setValue(tag);
                container = mTagsContainer;
                break;
            default:
                return;
        }
        addTagChip(container, tag);
    }

    @Override
    public void onTagEdited(int requestCode, Tag tag) {
        // The picker only opens child dialogs in add mode, so an edit callback is not expected.
        throw new UnsupportedOperationException("Should never happen, we don't edit tags from here");
    }

    /**
     * The tag is added to selectedTags before createChip, because createChip marks a chip selected
     * only when the collection contains its tag, so the new chip shows as selected.
     */
    public final void addTagChip(FlowLayout container, Tag newTag) {
        selectedTags.add(newTag);
        container.addView(createChip(container, true, false,
                chipPadding, newTag, selectedTags));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts the dimension resource to whole pixels once per fragment.
        chipPadding = getResources().getDimensionPixelSize(R.dimen.fragment_tag_picker_chip_padding);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The target is cleared while the state is saved and set again afterwards, so a picker
        // left open in the background still reports to it.
        final Fragment target = getTargetFragment();
        final int requestCode = getTargetRequestCode();
        setTargetFragment(null, -1);

        super.onSaveInstanceState(outState);
        setTargetFragment(target, requestCode);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards a stop that comes before onStart finished setting both fields.
        if (tagsReference != null && tagsListener != null) {
            tagsReference.removeEventListener(tagsListener);
        }
    }

    /**
     * Every child must be a ChipView, or the cast throws. The chip's view tag must hold a Tag, and
     * the HashSet collapses equal tags, so the result is a set even if the list has duplicates.
     */
    public final Collection<Tag> getSelectedTags(FlowLayout container) {
        HashSet<Tag> selectedTags = new HashSet<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            ChipView chipView = (ChipView) container.getChildAt(i);
            if (chipView.isSelected()) {
                selectedTags.add((Tag) chipView.getTag());
            }
        }
        return selectedTags;
    }

    /**
     * Brings selectedTags in line with the selection shown on the tag chips of the container.
     */
    public final void keepChipSelection(FlowLayout container) {
        // Children whose view tag isn't a Tag are skipped. For each Tag chip, one equal entry is
        // removed and then re-added only if the chip is selected. For example, [A, B] with chip A
        // unselected and chip C selected becomes [B, C].
        for (int i = 0; i < container.getChildCount(); i++) {
            View chip = container.getChildAt(i);
            if (chip.getTag() instanceof Tag) {
                selectedTags.remove(chip.getTag());
                if (chip.isSelected()) {
                    selectedTags.add((Tag) chip.getTag());
                }
            }
        }
    }

    /**
     * Its constructor ignores the populator, and onCancelled ignores database errors unless a
     * subclass overrides it.
     */
    public abstract class AbstractTagsListener implements ValueEventListener {

        public AbstractTagsListener(TagPickerPopulator populator) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }

    }


    /**
     * The parent only supplies the Context, and the caller adds the chip itself. The Tag is stored
     * as the view tag so getSelectedTags and keepChipSelection can read it back. selectable and
     * deleteable can only turn those modes on, and a null collection leaves the chip unselected.
     */
    public final ChipView createChip(ViewGroup parent, boolean selectable, boolean deleteable, int padding,
                        Tag tag, Collection<Tag> selectedTags) {
        ChipView chipView = new ChipView(parent.getContext(), null);
        chipView.setTag(tag);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, padding, padding, padding);
        chipView.setLayoutParams(layoutParams);
        chipView.setChipText(tag.getLabel());
        chipView.setSelectedBackgroundColor(tag.getColor());
        if (selectable) {
            chipView.setSelectable(true);
        }
        if (deleteable) {
            chipView.setDeleteable(true);
        }
        if (selectedTags != null && selectedTags.contains(tag)) {
            chipView.setSelected(true);
        }
        return chipView;
    }

    /**
     * Callback for the chosen projects and tags, with the filter condition, which the base picker
     * returns as null.
     */
    public interface TagSelectionListener {
        void onTagsSelected(int requestCode, Collection<Tag> selectedProjects,
                            Collection<Tag> selectedTags, TagFilterCondition condition);
    }

}
