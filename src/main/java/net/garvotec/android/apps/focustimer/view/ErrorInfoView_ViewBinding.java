package net.garvotec.android.apps.focustimer.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ClickCallback;
import binding.BindingUtils;

import net.garvotec.android.apps.focustimer.R;

public class ErrorInfoView_ViewBinding implements Unbinder {
    public View okButtonView;

    public ErrorInfoView_ViewBinding(final ErrorInfoView target, final View view) {
        target.mErrorMessageTextView = BindingUtils.castView(
                BindingUtils.findRequiredView(view, R.id.errorMessage, "field 'mErrorMessageTextView'"),
                R.id.errorMessage, "field 'mErrorMessageTextView'", TextView.class);
        target.mErrorInfoContainer = BindingUtils.castView(
                BindingUtils.findRequiredView(view, R.id.errorInfoContainer, "field 'mErrorInfoContainer'"),
                R.id.errorInfoContainer, "field 'mErrorInfoContainer'", ViewGroup.class);
        // The button is looked up once. The same view is used for the field, the stored reference
        // and the click hook, so all three refer to one button.
        final View mOkButton = BindingUtils.findRequiredView(
                view, R.id.errorInfoButtonOk, "field 'mOkButton' and method 'onErrorInfoOkButtonClicked'");
        target.mOkButton = BindingUtils.castView(
                mOkButton, R.id.errorInfoButtonOk, "field 'mOkButton'", Button.class);
        okButtonView = mOkButton;
        // Clicks go to the target's handler, which does nothing while okClickListener is unset.
        mOkButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClicked(final View clickedView) {
                target.onErrorInfoOkButtonClicked();
            }
        });
    }
}
