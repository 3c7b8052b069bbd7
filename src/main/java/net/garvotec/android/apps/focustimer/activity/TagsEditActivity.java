/*
 * Edits the signed-in user's projects and tags in two TagsViews. TagsSync subscribes in onStart
 * and unsubscribes in onStop, and calls onDataChanged, which splits the tags by type between the
 * two views. Tags created or changed in the dialogs come back through onTagAdded or onTagEdited
 * with a request code. requestCodeToType turns that code into "P" or "T" before the tag is written
 * under its uuid in tagsSync.tagsRef. Removing a tag first asks the user to confirm, and only the
 * confirm button hands the tag to ConfirmRemovalListener.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callbacks.BaseThemedActivity;
import app.callbacks.ConfirmRemovalListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import app.focustimer.core.TagsSync;

import net.garvotec.android.apps.focustimer.fragment.dialog.ProjectEditDialogFragment;

import eventstore.TagAddListener;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagEditDialogFragment;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.TagsView;

import app.upload.CallbackAdapter;

public class TagsEditActivity extends BaseThemedActivity implements TagsSync.TagsListener,
        TagEditDialogFragment.TagEditListener, TagsView.OnTagRemovedListener,
        TagsView.OnTagClickedListener {

    /**
     * The two request codes are distinct, and requestCodeToType maps each one to the type letter
     * that gets stored.
     */
    private static final int REQUEST_CODE_CREATE_OR_EDIT_PROJECT = 457;
    private static final int REQUEST_CODE_CREATE_OR_EDIT_TAG = 565;

    @BindView(R.id.projectsTagView)
    public TagsView mProjectsContainer;
    @BindView(R.id.tagsTagView)
    public TagsView mTagsContainer;

    /**
     * Holds the loaded tags and the database reference that every write here uses.
     */
    public final TagsSync tagsSync = new TagsSync();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tags);
        ButterKnife.bind(this, getWindow().getDecorView());

        // Set before onStart subscribes, so the first load already reaches onDataChanged.
        tagsSync.callback = this;

        // The project and tag views get different add listeners, but both send removals and clicks
        // to this activity.
        mProjectsContainer.setAddTagListener(new CallbackAdapter(this));
        mProjectsContainer.setOnTagRemovedListener(this);
        mProjectsContainer.setOnTagClickedListener(this);

        mTagsContainer.setAddTagListener(new TagAddListener(this));
        mTagsContainer.setOnTagRemovedListener(this);
        mTagsContainer.setOnTagClickedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is subscribed, and both views stay as they were.
        if (currentUser != null) {
            tagsSync.subscribeForUser(FirebaseDatabase.getInstance(), currentUser);
        }
    }

    /**
     * Shows the loaded tags: type "P" among projects, any other type among tags.
     */
    @Override
    public void onDataChanged() {
        // HashSets drop tags that are equal under Tag.equals, so such a tag appears only once.
        final Set<Tag> projects = new HashSet<>();
        final Set<Tag> tags = new HashSet<>();
        for (final Tag tag : tagsSync.getTags()) {
            ("P".equals(tag.getType()) ? projects : tags).add(tag);
        }
        mProjectsContainer.updateTagsView(projects, null);
        mTagsContainer.updateTagsView(tags, null);
    }

    @Override
    public void onTagAdded(final int requestCode, final Tag tag) {
        Timber.d("Request to create tag %s using request code %d", tag,
                requestCode);
        // Overwrites the type the tag came with; for example, code 565 sets "T".
        tag.setType(requestCodeToType(requestCode));
        // A write under the tag's uuid replaces the whole node, so adding and editing use the same
        // call.
        tagsSync.tagsRef.child(tag.getUuid()).setValue(tag);
    }

    public void showProjectEditDialog(final Tag tag) {
        final Bundle arguments = new Bundle();
        // Unlike showTagEditDialog, the tag is stored even when it is null.
        arguments.putParcelable(TagEditDialogFragment.TAG_TO_EDIT_KEY, tag);
        final ProjectEditDialogFragment dialog = new ProjectEditDialogFragment();
        dialog.setArguments(arguments);
        // This request code is the one requestCodeToType maps to "P".
        dialog.setTargetFragment(null, REQUEST_CODE_CREATE_OR_EDIT_PROJECT);
        dialog.show(getSupportFragmentManager(),
                ProjectEditDialogFragment.TAG);
    }

    public void showTagEditDialog(final Tag tag) {
        final Bundle arguments = new Bundle();
        // With a null tag no TAG_TO_EDIT_KEY entry is stored, so the dialog gets no tag to edit.
        if (tag != null) {
            arguments.putParcelable(TagEditDialogFragment.TAG_TO_EDIT_KEY, tag);
        }
        final TagEditDialogFragment dialog = new TagEditDialogFragment();
        dialog.setArguments(arguments);
        dialog.setTargetFragment(null, REQUEST_CODE_CREATE_OR_EDIT_TAG);
        dialog.show(getSupportFragmentManager(),
                TagEditDialogFragment.TAG_PICKER_FRAGMENT_TAG);
    }

    @Override
    public void onTagEdited(final int requestCode, final Tag tag) {
        Timber.d("Request to update tag %s using request code %d", tag,
                requestCode);
        tag.setType(requestCodeToType(requestCode));
        tagsSync.tagsRef.child(tag.getUuid()).setValue(tag);
    }

    /**
     * 565 gives "T" and 457 gives "P"; any other code throws UnsupportedOperationException. "P" is
     * also what onDataChanged uses to tell projects from tags.
     */
    public final String requestCodeToType(final int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_CREATE_OR_EDIT_TAG:
                return "T";

            case REQUEST_CODE_CREATE_OR_EDIT_PROJECT:
                return "P";

            default:
                throw new UnsupportedOperationException("Request id " + requestCode + " is unexpected");
        }
    }

    @Override
    public void onTagRemoved(final Tag tag) {
        // Nothing is deleted here; the dialog's positive button runs ConfirmRemovalListener, and
        // cancel just closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.activity_tags_edit_delete_confirmation_dialog_title);
        builder.setMessage(getString(R.string.activity_tags_edit_delete_confirmation_dialog_message, tag.getLabel()));
        builder.setPositiveButton(R.string.fragment_working_block_detail_dialog_btn_delete, new ConfirmRemovalListener(this, tag));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onStop() {
        // Unsubscribes before the base onStop, matching the subscribe in onStart, so each start
        // subscribes afresh.
        tagsSync.unsubscribe();
        super.onStop();
    }
}
