/*
 * Dialog for creating or editing a tag, with a name field and a color palette. The Tag stored
 * under TAG_TO_EDIT_KEY picks the mode: no tag means a new one, with the add title and a red
 * default color, while a given tag prefills its label and color. OK goes to DialogActionListener
 * along with that tag, palette picks go to CallbackAdapter, and showing goes to
 * DialogShowListener. Each text change calls updateOkButtonState, which enables OK only for a name
 * that is not blank. Button, hint, header and title resources come from overridable getters.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thebluealliance.spectrum.SpectrumPalette;

import app.callbacks.DialogActionListener;
import app.upload.CallbackAdapter;

import dialogs.DialogShowListener;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Tag;

public class TagEditDialogFragment extends DialogFragment {

    public static final String TAG_TO_EDIT_KEY = TagEditDialogFragment.class.getName() + ".args." + "TAG_TO_EDIT";
    /**
     * Built from TagPickerDialogFragment's class name; the picker shows this dialog under this
     * tag.
     */
    public static final String TAG_PICKER_FRAGMENT_TAG = TagPickerDialogFragment.class.getName();

    @BindView(R.id.fragment_tag_edit_dialog_label)
    public TextView mTagNameTextView;

    @BindView(R.id.fragment_tag_edit_dialog_color_picker)
    public SpectrumPalette mColorPickerView;

    @BindView(R.id.fragment_tag_edit_dialog_color_label)
    public TextView mColorPickerHeader;

    public int selectedColor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ViewGroup dialogLayout = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_tag_edit_dialog, null);

        ButterKnife.bind(this, dialogLayout);

        // Arguments must have been set. A missing or null entry yields null, which means a new
        // tag.
        Tag tagToEdit = getArguments().getParcelable(TAG_TO_EDIT_KEY);
        mColorPickerHeader.setText(getColorPickerTitleRes());
        mTagNameTextView.setHint(getTagNameHintRes());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getTitleRes());
        builder.setView(dialogLayout);
        builder.setNegativeButton(getNegativeButtonResource(), null);
        builder.setPositiveButton(getPositiveButtonResource(), new DialogActionListener(this, tagToEdit));
        AlertDialog dialog = builder.create();

        mColorPickerView.setOnColorSelectedListener(new CallbackAdapter(this));
        if (tagToEdit != null) {
            mTagNameTextView.setText(tagToEdit.getLabel());

            mColorPickerView.setSelectedColor(tagToEdit.getColor());
        } else {
            // New tags start with the md_red_500 color resource.
            int defaultColor = getResources().getColor(R.color.md_red_500);

            mColorPickerView.setSelectedColor(defaultColor);
        }

        // The watcher is added after the prefill above, so that setText does not call
        // updateOkButtonState while the dialog's OK button may not exist yet.
        mTagNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOkButtonState(dialog);
            }
        });
        dialog.setOnShowListener(new DialogShowListener(this, dialog));

        return dialog;
    }

    protected int getPositiveButtonResource() {
        return android.R.string.ok;
    }

    protected int getNegativeButtonResource() {
        return android.R.string.cancel;
    }

    public int getColorPickerTitleRes() {
        return R.string.fragment_tag_add_dialog_tag_color;
    }

    public int getTagNameHintRes() {
        return R.string.fragment_tag_add_dialog_tag_name_hint;
    }

    /**
     * Needs the dialog shown so getButton returns the OK button. Trimming means a name of only
     * spaces keeps OK disabled.
     */
    public void updateOkButtonState(AlertDialog dialog) {
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setEnabled(!mTagNameTextView.getText().toString().trim().isEmpty());
    }

    /**
     * Reads the argument on every call, so the title and isNewTag agree with what onCreateDialog
     * read.
     */
    public boolean isNewTag() {
        return getArguments().getParcelable(TAG_TO_EDIT_KEY) == null;
    }

    public int getTitleRes() {
        return isNewTag() ? R.string.fragment_tag_add_dialog_title : R.string.fragment_tag_edit_dialog_title;
    }

    /**
     * The requestCode lets the receiver tell callers apart; TagPickerDialogFragment uses 1 for
     * projects and 2 for tags.
     */
    public interface TagEditListener {
        void onTagAdded(int requestCode, Tag tag);

        void onTagEdited(int requestCode, Tag tag);
    }
}
