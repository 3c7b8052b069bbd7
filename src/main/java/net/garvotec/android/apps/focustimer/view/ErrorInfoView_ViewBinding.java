/*
 * Binds an ErrorInfoView's message, container and OK button fields to views in the source by id.
 * It also attaches a debounced click listener that calls the view's OK handler. The button is kept
 * so that unbind can detach that listener. unbind clears every bound field and may run only once;
 * a second call throws.
 */
package net.garvotec.android.apps.focustimer.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class ErrorInfoView_ViewBinding implements Unbinder {
    public View okButtonView;
    public ErrorInfoView target;

    public ErrorInfoView_ViewBinding(final ErrorInfoView target, final View view) {
        this.target = target;
        target.mErrorMessageTextView = Utils.castView(
                Utils.findRequiredView(view, R.id.errorMessage, "field 'mErrorMessageTextView'"),
                R.id.errorMessage, "field 'mErrorMessageTextView'", TextView.class);
        target.mErrorInfoContainer = Utils.castView(
                Utils.findRequiredView(view, R.id.errorInfoContainer, "field 'mErrorInfoContainer'"),
                R.id.errorInfoContainer, "field 'mErrorInfoContainer'", ViewGroup.class);
        // The description names both the field and the method, so a missing button is reported for
        // both uses.
        final View okButton = Utils.findRequiredView(
                view, R.id.errorInfoButtonOk, "field 'mOkButton' and method 'onErrorInfoOkButtonClicked'");
        target.mOkButton = Utils.castView(
                okButton, R.id.errorInfoButtonOk, "field 'mOkButton'", Button.class);
        okButtonView = okButton;
        // The binding library's debouncing listener drops rapid repeat clicks before doClick is
        // reached.
        okButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.onErrorInfoOkButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mErrorMessageTextView = null;
        target.mErrorInfoContainer = null;
        target.mOkButton = null;
        target = null;
        // The anonymous listener holds the final constructor parameter, not the field. Nulling
        // target alone does not release the view; removing the listener does.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }
}
