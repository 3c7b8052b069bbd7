/*
 * Points a ChipView's label and icon fields at the views with matching ids inside a source view,
 * and clears them again on unbind. A missing id or wrong view type fails inside the binding
 * utilities, naming the field.
 */
package net.garvotec.android.apps.focustimer.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class ChipView_ViewBinding implements Unbinder {
    private ChipView target;

    public ChipView_ViewBinding(final ChipView target, final View source) {
        this.target = target;
        target.mTextView = Utils.castView(
                Utils.findRequiredView(source, R.id.chip_view_label, "field 'mTextView'"),
                R.id.chip_view_label, "field 'mTextView'", TextView.class);
        target.mImageView = Utils.castView(
                Utils.findRequiredView(source, R.id.chip_view_icon, "field 'mImageView'"),
                R.id.chip_view_icon, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        final ChipView target = this.target;
        // unbind may run only once; a second call finds target already null and throws. The local
        // copy lets the lines below clear the fields after the binding drops its reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTextView = null;
        target.mImageView = null;
    }
}
