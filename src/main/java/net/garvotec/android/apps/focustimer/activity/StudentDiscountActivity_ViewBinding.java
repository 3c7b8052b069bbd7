/*
 * Connects the student discount screen's views and click handlers to a StudentDiscountActivity.
 * Each id is looked up in the given source view and cast to the type of its field. The verify
 * button fills mButtonVerify and also sends clicks to onEmailSubmitted, while the cancel button
 * only sends clicks to onDialogClosed. A required view that is missing or has the wrong type
 * throws during construction, and the quoted field or method description appears in the message.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class StudentDiscountActivity_ViewBinding implements Unbinder {
    /**
     * Both button views are kept here, but unbind does nothing, so the target's fields and click
     * listeners stay set after it is called.
     */
    public View viewButtonVerify;
    public View viewButtonCancel;

    @Override
    public void unbind() {

    }

    public StudentDiscountActivity_ViewBinding(final StudentDiscountActivity target, View source) {
        target.mInputField =
                Utils.castView(Utils.findRequiredView(source, R.id.input_field, "field 'mInputField'"), R.id.input_field, "field 'mInputField'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.buttonVerify, "field 'mButtonVerify' and method 'onEmailSubmitted'");
        target.mButtonVerify = Utils.castView(view, R.id.buttonVerify, "field 'mButtonVerify'", Button.class);
        viewButtonVerify = view;
        // The debouncing listener drops a second click that lands in the same frame, so a double
        // tap calls onEmailSubmitted once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEmailSubmitted();
            }
        });
        target.mInputFieldContainer =
                Utils.findRequiredView(source, R.id.input_field_container, "field 'mInputFieldContainer'");
        target.mStatusMessageTextView =
                Utils.castView(Utils.findRequiredView(source, R.id.messagePending, "field 'mStatusMessageTextView'"), R.id.messagePending, "field 'mStatusMessageTextView'", TextView.class);
        target.mMessage1 =
                Utils.castView(Utils.findRequiredView(source, R.id.message1, "field 'mMessage1'"), R.id.message1, "field 'mMessage1'", TextView.class);
        view = Utils.findRequiredView(source, R.id.buttonCancel, "method 'onDialogClosed'");
        viewButtonCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDialogClosed();
            }
        });
    }
}
