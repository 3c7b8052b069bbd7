/*
 * Displays a block count and a total duration split into hours and minutes, plus a close icon.
 * Clicks on the icon go to an optional InteractionListener.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.garvotec.android.apps.focustimer.R;

public class FilterEnabledView extends FrameLayout {
    @BindView(R.id.view_filter_enabled_number_of_blocks)
    public TextView mTotalBlocks;

    @BindView(R.id.view_filter_enabled_minutes_suffix)
    public TextView mMinutesSuffix;

    @BindView(R.id.view_filter_enabled_minutes_value)
    public TextView mMinutesValue;

    @BindView(R.id.view_filter_enabled_hours_value)
    public TextView mHourValue;

    @BindView(R.id.view_filter_enabled_hours_suffix)
    public TextView mHourSuffix;

    @BindView(R.id.view_filter_enabled_filtered_tags)
    public TextView mFilteredTags;

    public InteractionListener interactionListener;

    public FilterEnabledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_filter_enabled_info, this);
        ButterKnife.bind(this, this);
    }

    @OnClick(R.id.iconClose)
    public void onCloseIconClicked() {
        // With no listener set, the close click is ignored.
        if (interactionListener != null) {
            interactionListener.onCloseClicked();
        }
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setNumberOfBlocks(int nbOfBlocks) {
        // The count is shown as a plain decimal string without locale formatting.
        mTotalBlocks.setText(Integer.toString(nbOfBlocks));
    }

    /**
     * totalTime is in milliseconds. Hours are whole hours, and minutes are the remainder in whole
     * minutes, with seconds dropped. Example: 5,430,000 ms gives 1 hour, and the remaining
     * 1,830,000 ms gives 30 minutes.
     */
    public void setTotalTime(long totalTime) {
        final int hours = (int) (totalTime / (60 * 60 * 1000));
        final int minutes = (int) ((totalTime % (60 * 60 * 1000)) / (60 * 1000));
        mMinutesValue.setText(Integer.toString(minutes));
        mHourValue.setText(Integer.toString(hours));
    }

    public interface InteractionListener {
        void onCloseClicked();
    }

}
