/*
 * Binds six TextView fields of a FilterEnabledView to views in the source by id. It also attaches
 * a debounced click listener on the close icon that calls onCloseIconClicked. The close icon has
 * no field on the target, so the binding keeps its own reference for unbind. unbind nulls the six
 * fields, drops the target and detaches the listener; it may run only once, and a second call
 * throws.
 */
package net.garvotec.android.apps.focustimer.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class FilterEnabledView_ViewBinding implements Unbinder {
    public View closeIconView;
    public FilterEnabledView target;

    public FilterEnabledView_ViewBinding(final FilterEnabledView target, View view) {
        this.target = target;
        target.mFilteredTags = Utils.castView(
                Utils.findRequiredView(view, R.id.view_filter_enabled_filtered_tags, "field 'mFilteredTags'"),
                R.id.view_filter_enabled_filtered_tags, "field 'mFilteredTags'", TextView.class);
        target.mHourSuffix = Utils.castView(
                Utils.findRequiredView(view, R.id.view_filter_enabled_hours_suffix, "field 'mHourSuffix'"),
                R.id.view_filter_enabled_hours_suffix, "field 'mHourSuffix'", TextView.class);
        target.mHourValue = Utils.castView(
                Utils.findRequiredView(view, R.id.view_filter_enabled_hours_value, "field 'mHourValue'"),
                R.id.view_filter_enabled_hours_value, "field 'mHourValue'", TextView.class);
        target.mMinutesValue = Utils.castView(
                Utils.findRequiredView(view, R.id.view_filter_enabled_minutes_value, "field 'mMinutesValue'"),
                R.id.view_filter_enabled_minutes_value, "field 'mMinutesValue'", TextView.class);
        target.mMinutesSuffix = Utils.castView(
                Utils.findRequiredView(view, R.id.view_filter_enabled_minutes_suffix,
                        "field 'mMinutesSuffix'"), R.id.view_filter_enabled_minutes_suffix,
                "field 'mMinutesSuffix'", TextView.class);
        target.mTotalBlocks = Utils.castView(
                Utils.findRequiredView(view, R.id.view_filter_enabled_number_of_blocks,
                        "field 'mTotalBlocks'"), R.id.view_filter_enabled_number_of_blocks,
                "field 'mTotalBlocks'", TextView.class);
        // The view parameter is reused to hold the close icon; the source is not needed after this
        // line.
        view = Utils.findRequiredView(view, R.id.iconClose, "method 'onCloseIconClicked'");
        closeIconView = view;
        // The binding library's debouncing listener drops rapid repeat taps before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                // This calls the captured constructor parameter, which stays set after unbind
                // nulls the field. Removing the listener in unbind is what stops these calls.
                target.onCloseIconClicked();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mFilteredTags = null;
        target.mHourSuffix = null;
        target.mHourValue = null;
        target.mMinutesValue = null;
        target.mMinutesSuffix = null;
        target.mTotalBlocks = null;
        target = null;
        // Detaching the listener releases the view that the anonymous class captured.
        closeIconView.setOnClickListener(null);
        closeIconView = null;
    }
}
