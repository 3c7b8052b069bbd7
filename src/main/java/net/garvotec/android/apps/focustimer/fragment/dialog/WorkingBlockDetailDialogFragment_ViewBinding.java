/*
 * Wires the detail dialog to its inflated layout. Each bound view field is looked up by id and
 * checked against its type. Clicks on the edit-time button call onManuallyEditTimeBtnClicked.
 * ButterKnife.bind in onCreateDialog constructs it, so the fields are set before that method uses
 * them.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.TagsView;

public class WorkingBlockDetailDialogFragment_ViewBinding implements Unbinder {

    /**
     * The edit time button.
     */
    public View editTimeButton;

    /**
     * Constructor
     */
    public WorkingBlockDetailDialogFragment_ViewBinding(final WorkingBlockDetailDialogFragment target, final View source) {

        // findRequiredView throws if the id is absent from the layout, and castView throws if the
        // view has another type. A layout change therefore fails at bind time instead of leaving a
        // null field.
        target.mSessionTimeTextView =
                Utils.castView(Utils.findRequiredView(source, R.id.fragment_working_block_detail_dialog_session_time, "field 'mSessionTimeTextView'"), R.id.fragment_working_block_detail_dialog_session_time, "field 'mSessionTimeTextView'", TextView.class);

        target.mSessionDurationTextView =
                Utils.castView(Utils.findRequiredView(source, R.id.fragment_working_block_detail_dialog_session_duration, "field 'mSessionDurationTextView'"), R.id.fragment_working_block_detail_dialog_session_duration, "field 'mSessionDurationTextView'", TextView.class);

        target.mTagsView =
                Utils.castView(Utils.findRequiredView(source, R.id.fragment_working_block_detail_tags_view, "field 'mTagsView'"), R.id.fragment_working_block_detail_tags_view, "field 'mTagsView'", TagsView.class);

        target.mSessionTypeSpinner =
                Utils.castView(Utils.findRequiredView(source, R.id.fragment_working_block_detail_dialog_session_type, "field 'mSessionTypeSpinner'"), R.id.fragment_working_block_detail_dialog_session_type, "field 'mSessionTypeSpinner'", Spinner.class);

        editTimeButton = Utils.findRequiredView(source, R.id.fragment_working_block_detail_dialog_btn_edit, "method 'onManuallyEditTimeBtnClicked'");
        // DebouncingOnClickListener ignores further clicks until the next main-thread frame, so a
        // double tap opens the time dialog once.
        editTimeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onManuallyEditTimeBtnClicked();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
