/*
 * Builds a vertical, centred, clickable button from its layout. The label is set once from XML,
 * and the duration is set later through setDuration. setMarked drives the look: selected state,
 * bold label and full opacity when marked.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garvotec.android.apps.focustimer.R;

/**
 * One of the session-type buttons of the timer tab: the type's label from the layout attribute
 * sessionTypeLabel above the type's length. The marked button is the type selected for the next
 * start.
 */
public class SessionTypeSelector extends LinearLayout {

    public final TextView mLabel;
    public final TextView mDuration;

    public SessionTypeSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        inflate(context, R.layout.view_session_type_selector, this);
        mLabel = findViewById(R.id.session_type_selector_label);
        mDuration = findViewById(R.id.session_type_selector_duration);
        // The attribute array is recycled right after the label is read; a missing
        // sessionTypeLabel gives null text, which shows as empty.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SessionTypeSelector);
        mLabel.setText(a.getText(R.styleable.SessionTypeSelector_sessionTypeLabel));
        a.recycle();
        // Every button starts unmarked, and the caller marks the chosen one.
        setMarked(false);
    }

    public void setDuration(final String duration) {
        mDuration.setText(duration);
    }

    public void setMarked(final boolean marked) {
        setSelected(marked);
        mLabel.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
        // 0.6f dims unmarked buttons to 60% opacity.
        setAlpha(marked ? 1f : 0.6f);
    }
}
