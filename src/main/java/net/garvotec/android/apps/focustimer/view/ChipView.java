/*
 * Draws a rounded pill that holds a text label and an optional trailing icon. updateAppearance
 * rebuilds the background, label layout, text colour and icon from the public state fields. Each
 * setter for a flag or colour writes its field and then calls updateAppearance, so the chip is
 * redrawn from scratch rather than patched. When selectable, a click on the chip body flips the
 * selected flag and redraws; clicks on the icon go to a separate listener.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.garvotec.android.apps.focustimer.R;

import app.ui.ChipClickListener;

public class ChipView extends RelativeLayout implements View.OnClickListener {
    @BindView(R.id.chip_view_icon)
    public ImageView mImageView;
    @BindView(R.id.chip_view_label)
    public TextView mTextView;

    /**
     * Writing these public fields directly does not redraw the chip; the change shows only after a
     * setter or updateAppearance runs.
     */
    public boolean selected = false;
    public boolean deleteable = false;
    public boolean selectable = false;
    public OnChipDeletedListener onChipDeletedListener = null;
    /**
     * updateAppearance uses selectedBackgroundColor whenever selected is true, even if the chip is
     * not selectable.
     */
    public int selectedBackgroundColor = Color.RED;
    public int backgroundColor = 0xFFF0F0F0;
    public int textColor = Color.BLACK;
    public int iconColor = 0xFFB0B0B0;
    /**
     * Half of this value becomes the background corner radius, so it must be read before the first
     * updateAppearance call; at 0 the corners would be square.
     */
    public float chipHeight;

    public ChipView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        //inflate view
        LayoutInflater.from(context).inflate(R.layout.chip_view, this);
        // Binding has to follow inflation right away, because setChipText and updateAppearance
        // below dereference mTextView and mImageView.
        ButterKnife.bind(this, this);
        // get attributes from layout
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ChipView, 0, 0);
            // The finally block recycles the TypedArray even if setting the text throws.
            try {
                setChipText(a.getString(R.styleable.ChipView_android_text));
            } finally {
                a.recycle();
            }
        }

        // onClick reacts only when selectable, so a plain chip ignores taps on its body.
        setOnClickListener(this);

        mImageView.setOnClickListener(new ChipClickListener(this));

        // Must come before updateAppearance, which derives the corner radius from it.
        chipHeight = getResources().getDimension(R.dimen.chip_height);

        updateAppearance();
    }

    /**
     * Example: with chipHeight 32px the radius is 16px, so the ends are fully round. A new
     * background drawable and new layout params are built on every call.
     */
    public final void updateAppearance() {
        // update background
        final int bgCol = selected ? selectedBackgroundColor : backgroundColor;
        final PaintDrawable paintDrawable = new PaintDrawable(bgCol);
        paintDrawable.setCornerRadius(chipHeight / 2f);
        setBackground(paintDrawable);

        // update layout params for text
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final int alignment;
        // When an icon is shown, the label is only centred vertically so the icon can sit to its
        // right; otherwise the label is centred both ways.
        if (deleteable || selectable) {
            alignment = RelativeLayout.CENTER_VERTICAL;

        } else {
            alignment = RelativeLayout.CENTER_IN_PARENT;
        }
        layoutParams.addRule(alignment);
        // The left margin is always the horizontal padding. The right margin drops to 0 when an
        // icon follows, because the icon's own margins then supply the spacing.
        layoutParams.setMargins((int) getResources().getDimension(R.dimen.chip_horizontal_padding), 0,
                (deleteable || selectable) ? 0 : (int) getResources().getDimension(R.dimen.chip_horizontal_padding), 0);
        mTextView.setLayoutParams(layoutParams);

        // White text is used only when the chip is both selectable and selected; a selected chip
        // that is not selectable keeps textColor.
        final int colorText = (selectable && selected) ? Color.WHITE : textColor;
        mTextView.setTextColor(colorText);
        // The icon's END_OF rule anchors to this id, so the label must keep it.
        mTextView.setId(R.id.chip_view_label);

        if (deleteable) {
            mImageView.setVisibility(VISIBLE);

            final RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.chip_close_icon_size2),
                    (int) getResources().getDimension(R.dimen.chip_close_icon_size2));
            iconLayoutParams.addRule(RelativeLayout.END_OF, R.id.chip_view_label);
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconLayoutParams.setMargins((int) getResources().getDimension(R.dimen.chip_close_horizontal_margin), 0,
                    (int) getResources().getDimension(R.dimen.chip_close_horizontal_margin), 0);
            mImageView.setLayoutParams(iconLayoutParams);
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setImageResource(2131230866);

            // The icon is white on a selected chip and iconColor otherwise. SRC_ATOP colours only
            // the drawable's opaque pixels.
            final int color = selected ? Color.WHITE : iconColor;
            final Drawable drawable = mImageView.getDrawable();
            mImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            mImageView.setImageDrawable(drawable);
        }

        // If both flags are set, this block runs after the deleteable one, so its icon and
        // parameters replace the delete icon.
        if (selectable) {
            mImageView.setVisibility(VISIBLE);

            final RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.chip_close_icon_size2),
                    (int) getResources().getDimension(R.dimen.chip_close_icon_size2));
            iconLayoutParams.addRule(RelativeLayout.END_OF, R.id.chip_view_label);
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconLayoutParams.setMargins((int) getResources().getDimension(R.dimen.chip_close_horizontal_margin), 0,
                    (int) getResources().getDimension(R.dimen.chip_close_horizontal_margin), 0);
            mImageView.setLayoutParams(iconLayoutParams);
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setImageResource(2131230909);

            final int color = selected ? Color.WHITE : iconColor;
            final Drawable drawable = mImageView.getDrawable();
            mImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            mImageView.setImageDrawable(drawable);

        }
        // Visibility ends up depending only on the two flags; the icon is hidden when neither is
        // set.
        mImageView.setVisibility(deleteable || selectable ? VISIBLE : GONE);
    }

    public OnChipDeletedListener getOnChipDeletedListener() {
        return onChipDeletedListener;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Example: on a selectable chip with selected false, a click sets it to true and the
     * background switches to selectedBackgroundColor.
     */
    @Override
    public void onClick(final View v) {
        if (selectable) {
            selected = !selected;
            updateAppearance();
        }
    }

    /**
     * After normal measuring, the chip's own layout params are forced to wrap width and exactly
     * chip_height tall. This needs getLayoutParams to be non-null, so the chip must already have
     * params from its parent.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = (int) getResources().getDimension(R.dimen.chip_height);
        setLayoutParams(layoutParams);
    }

    /**
     * A plain background colour becomes the unselected colour of the rounded background instead of
     * replacing it with a flat one.
     */
    @Override
    public void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
        updateAppearance();
    }

    /**
     * Unlike the other setters, this does not call updateAppearance, since text alone changes no
     * colour or layout rule.
     */
    public void setChipText(final String text) {
        mTextView.setText(text);
    }

    @SuppressWarnings("unused")
    public void setDeleteable(final boolean deleteable) {
        this.deleteable = deleteable;
        updateAppearance();
    }

    public void setIconColor(final int iconColor) {
        this.iconColor = iconColor;
        updateAppearance();
    }

    public void setOnChipDeletedListener(
            final OnChipDeletedListener onChipViewDeleteListener) {
        this.onChipDeletedListener = onChipViewDeleteListener;

    }

    @SuppressWarnings("SameParameterValue")
    public void setSelectable(final boolean selectable) {
        this.selectable = selectable;
        updateAppearance();
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
        updateAppearance();
    }

    public void setSelectedBackgroundColor(final int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
        updateAppearance();
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
        updateAppearance();
    }

    /**
     * Declares no methods; the chip only stores and returns the listener instance.
     */
    public interface OnChipDeletedListener {
    }

}
