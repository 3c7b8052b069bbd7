/*
 * Fills the two TagsView fields of TagsEditActivity by id from a source view. When no source is
 * given, the activity window's decor view is used. Each view is cast to TagsView, and a missing or
 * wrongly typed view throws during construction. No listeners are attached, and unbind does
 * nothing.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.TagsView;

public class TagsEditActivity_ViewBinding implements Unbinder {
    public TagsEditActivity_ViewBinding(TagsEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TagsEditActivity_ViewBinding(TagsEditActivity target, View source) {
        target.mProjectsContainer =
                Utils.castView(Utils.findRequiredView(source, R.id.projectsTagView, "field 'mProjectsContainer'"), R.id.projectsTagView, "field 'mProjectsContainer'", TagsView.class);
        target.mTagsContainer =
                Utils.castView(Utils.findRequiredView(source, R.id.tagsTagView, "field 'mTagsContainer'"), R.id.tagsTagView, "field 'mTagsContainer'", TagsView.class);
    }

    @Override
    public void unbind() {

    }
}
