package net.garvotec.android.apps.focustimer.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.BindingUtils;

import net.garvotec.android.apps.focustimer.R;

public class ChipView_ViewBinding implements Unbinder {
    /**
     * Fills both bound fields by id from the inflated chip layout. The label's id is the same one
     * ChipView reassigns and uses in the icon's END_OF rule.
     */
    public ChipView_ViewBinding(final ChipView target, final View source) {
        target.mTextView = BindingUtils.castView(
                BindingUtils.findRequiredView(source, R.id.chip_view_label, "field 'mTextView'"),
                R.id.chip_view_label, "field 'mTextView'", TextView.class);
        target.mImageView = BindingUtils.castView(
                BindingUtils.findRequiredView(source, R.id.chip_view_icon, "field 'mImageView'"),
                R.id.chip_view_icon, "field 'mImageView'", ImageView.class);
    }
}
