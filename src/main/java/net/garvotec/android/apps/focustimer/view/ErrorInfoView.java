/*
 * Shows an error message with an OK button in an inflated layout and forwards OK clicks to an
 * optional listener. setMessage takes a string resource id, not text.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.garvotec.android.apps.focustimer.R;

public class ErrorInfoView extends LinearLayout {
    @BindView(R.id.errorInfoButtonOk)
    public Button mOkButton;

    @BindView(R.id.errorMessage)
    public TextView mErrorMessageTextView;

    @BindView(R.id.errorInfoContainer)
    public ViewGroup mErrorInfoContainer;

    public OkClickListener okClickListener;

    public ErrorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_error_info, this);
        ButterKnife.bind(this, this);
    }


    /**
     * The binding class routes button clicks here; with no listener set, the click is ignored.
     */
    @OnClick(R.id.errorInfoButtonOk)
    public void onErrorInfoOkButtonClicked() {
        if (okClickListener != null) {
            okClickListener.onOkClicked();
        }
    }

    public interface OkClickListener {
        void onOkClicked();
    }

    public void setMessage(final int resId) {
        mErrorMessageTextView.setText(resId);
    }
}
