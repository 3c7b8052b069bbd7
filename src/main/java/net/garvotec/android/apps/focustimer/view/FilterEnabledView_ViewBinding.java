package net.garvotec.android.apps.focustimer.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ClickCallback;
import binding.BindingUtils;

import net.garvotec.android.apps.focustimer.R;

public class FilterEnabledView_ViewBinding implements Unbinder {
    public View closeIconView;

    /**
     * Binds six text fields, then hooks the close icon's click to onCloseIconClicked.
     */
    public FilterEnabledView_ViewBinding(final FilterEnabledView target, View view) {
        target.mTextView = BindingUtils.castView(
                BindingUtils.findRequiredView(view, R.id.view_filter_enabled_filtered_tags, "field 'mTextView'"),
                R.id.view_filter_enabled_filtered_tags, "field 'mTextView'", TextView.class);
        target.mHourSuffix = BindingUtils.castView(
                BindingUtils.findRequiredView(view, R.id.view_filter_enabled_hours_suffix, "field 'mHourSuffix'"),
                R.id.view_filter_enabled_hours_suffix, "field 'mHourSuffix'", TextView.class);
        target.mHourValue = BindingUtils.castView(
                BindingUtils.findRequiredView(view, R.id.view_filter_enabled_hours_value, "field 'mHourValue'"),
                R.id.view_filter_enabled_hours_value, "field 'mHourValue'", TextView.class);
        target.mMinutesValue = BindingUtils.castView(
                BindingUtils.findRequiredView(view, R.id.view_filter_enabled_minutes_value, "field 'mMinutesValue'"),
                R.id.view_filter_enabled_minutes_value, "field 'mMinutesValue'", TextView.class);
        target.mMinutesSuffix = BindingUtils.castView(
                BindingUtils.findRequiredView(view, R.id.view_filter_enabled_minutes_suffix,
                        "field 'mMinutesSuffix'"), R.id.view_filter_enabled_minutes_suffix,
                "field 'mMinutesSuffix'", TextView.class);
        target.mTotalBlocks = BindingUtils.castView(
                BindingUtils.findRequiredView(view, R.id.view_filter_enabled_number_of_blocks,
                        "field 'mTotalBlocks'"), R.id.view_filter_enabled_number_of_blocks,
                "field 'mTotalBlocks'", TextView.class);
        // The view parameter is reassigned to the close icon here. Every field lookup must stay
        // above this line, or it would search inside the icon instead of the root layout.
        view = BindingUtils.findRequiredView(view, R.id.iconClose, "method 'onCloseIconClicked'");
        closeIconView = view;
        view.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClicked(final View clickedView) {
                target.onCloseIconClicked();
            }
        });
    }
}
