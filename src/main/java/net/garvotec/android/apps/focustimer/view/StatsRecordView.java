/*
 * Inflates a value text above a label text into a vertical layout. The label is read once from
 * recordLabel and can be replaced later through setLabel, and the value starts unset until
 * setValue.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garvotec.android.apps.focustimer.R;

/**
 * One figure of the Goals tab: a value above its label. The label comes from the recordLabel
 * attribute or from setLabel.
 */
public class StatsRecordView extends LinearLayout {

    public final TextView mValueTextView;
    public final TextView mLabelTextView;

    public StatsRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_stats_record, this);
        mValueTextView = findViewById(R.id.view_stats_record_value);
        mLabelTextView = findViewById(R.id.view_stats_record_label);
        // The array is recycled after reading; with no recordLabel the label starts empty.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatsRecordView);
        mLabelTextView.setText(a.getString(R.styleable.StatsRecordView_recordLabel));
        a.recycle();
    }

    public void setLabel(String label) {
        mLabelTextView.setText(label);
    }

    /**
     * Values arrive as finished strings, so formatting is the caller's job.
     */
    public void setValue(String value) {
        mValueTextView.setText(value);
    }
}
