/*
 * Fills the four view fields of UpgradeActivity by id from the given source view, casting each one
 * to its field type. A missing or wrongly typed view throws during construction and names the
 * field. No click listeners are attached, and unbind does nothing, so the fields stay set.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class UpgradeActivity_ViewBinding implements Unbinder {
    @Override
    public void unbind() {

    }

    /**
     * The source view must always be passed in; this binding has no constructor that defaults to
     * the window's decor view.
     */
    public UpgradeActivity_ViewBinding(UpgradeActivity target, View source) {
        target.mInAppProductsContainer =
                Utils.castView(Utils.findRequiredView(source, R.id.inAppProductsContainer, "field 'mInAppProductsContainer'"), R.id.inAppProductsContainer, "field 'mInAppProductsContainer'", LinearLayout.class);
        target.mNoteTextView =
                Utils.castView(Utils.findRequiredView(source, R.id.activity_buy_pro_note, "field 'mNoteTextView'"), R.id.activity_buy_pro_note, "field 'mNoteTextView'", TextView.class);
        target.mProgressBar =
                Utils.castView(Utils.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'"), R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        target.mScrollView =
                Utils.castView(Utils.findRequiredView(source, R.id.content, "field 'mScrollView'"), R.id.content, "field 'mScrollView'", ScrollView.class);
    }
}
