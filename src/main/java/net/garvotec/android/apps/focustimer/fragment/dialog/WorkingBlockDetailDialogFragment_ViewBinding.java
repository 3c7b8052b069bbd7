package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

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
    public WorkingBlockDetailDialogFragment_ViewBinding(final WorkingBlockDetailDialogFragment target_, final View view_) {

        // Each field is looked up by its view id and typed to the field's class. The quoted text
        // names the bound field.
        target_.mSessionTimeTextView =
                m2.c_2.a(m2.c_2.b(view_, R.id.fragment_working_block_detail_dialog_session_time, "field 'mSessionTimeTextView'"), R.id.fragment_working_block_detail_dialog_session_time, "field 'mSessionTimeTextView'", TextView.class);

        target_.mSessionDurationTextView =
                m2.c_2.a(m2.c_2.b(view_, R.id.fragment_working_block_detail_dialog_session_duration, "field 'mSessionDurationTextView'"), R.id.fragment_working_block_detail_dialog_session_duration, "field 'mSessionDurationTextView'", TextView.class);

        target_.mTagsView =
                m2.c_2.a(m2.c_2.b(view_, R.id.fragment_working_block_detail_tags_view, "field 'mTagsView'"), R.id.fragment_working_block_detail_tags_view, "field 'mTagsView'", TagsView.class);

        target_.mSessionTypeSpinner =
                m2.c_2.a(m2.c_2.b(view_, R.id.fragment_working_block_detail_dialog_session_type, "field 'mSessionTypeSpinner'"), R.id.fragment_working_block_detail_dialog_session_type, "field 'mSessionTypeSpinner'", Spinner.class);

        // Same handler as the @OnClick method on the fragment. The quoted text names that method.
        editTimeButton = m2.c_2.b(view_, R.id.fragment_working_block_detail_dialog_btn_edit, "method 'onManuallyEditTimeBtnClicked'");
        editTimeButton.setOnClickListener(new m2.b_2() {
            @Override
            public void a(View view) {
                target_.onManuallyEditTimeBtnClicked();
            }
        });
    }

    /**
     * Nothing is released here; the fragment fields keep their views.
     */
    @Override
    public void unbind() {
    }
}
