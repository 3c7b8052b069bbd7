/*
 * Specialises TagEditDialogFragment for projects by supplying its own title and button text
 * resources. newInstance passes the tag to edit through the arguments.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.os.Bundle;

import net.garvotec.android.apps.focustimer.model.Tag;

public class ProjectEditDialogFragment extends TagEditDialogFragment {

    public static final String TAG = ProjectEditDialogFragment.class.getCanonicalName();

    public static ProjectEditDialogFragment newInstance(Tag tag) {
        Bundle args = new Bundle();
        // Stored under the parent's TAG_TO_EDIT_KEY key.
        args.putParcelable(TAG_TO_EDIT_KEY, tag);

        ProjectEditDialogFragment fragment = new ProjectEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        // isNewTag decides the title, so creating a project and editing an existing one show
        // different titles.
        return isNewTag() ? 2131689701 : 2131689702;
    }

    @Override
    protected int getPositiveButtonResource() {
        // Fixed text resources for the two buttons, used the same way for new and existing tags.
        return 2131689704;
    }

    @Override
    protected int getNegativeButtonResource() {
        return 2131689703;
    }
}
