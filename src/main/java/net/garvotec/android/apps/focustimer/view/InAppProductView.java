/*
 * Presents a purchasable product card: title, price button, marker label and image, owned and
 * discount markers, and a list of feature lines. The constructor inflates the card, binds its
 * children and applies the layout attributes in a fixed order. That order is title, price, sku, an
 * optional label provider created by reflection from a class name, enabled state, marker, owned
 * flag, then the feature lines. Feature lines wrapped in dollar signs go through the provider to
 * get their display text. setEnabled recolours the title and feature rows and swaps the price
 * button for a bottom spacer.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.R;

import app.focustimer.core.ThemeUtils;

public class InAppProductView extends FrameLayout {
    @BindView(R.id.priceButton)
    public Button mPriceButton;
    @BindView(R.id.description)
    public LinearLayout mDescriptionContainer;
    @BindView(R.id.title)
    public TextView mTitleTv;
    @BindView(R.id.marker)
    public TextView mMarkerLabel;
    @BindView(R.id.markerImage)
    public ImageView mMarkerImage;
    @BindView(R.id.markerOwned)
    public View mPurchasedMarker;
    @BindView(R.id.spaceAtTheBottom)
    public View mSpaceAtTheBottom;
    @BindView(R.id.discountMarker)
    public ImageView mDiscountMarker;

    /**
     * The sku is passed to the label provider for each template, so it must be set before the
     * feature lines are built.
     */
    public String sku;
    public FeatureLabelProvider featuresProcessor;

    public InAppProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.in_app_product_view, this, true);
        ButterKnife.bind(this, this);

        // get attributes
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.InAppProductView, 0, 0);
            try {

                setTitle(a.getString(R.styleable.InAppProductView_title));
                setPrice(a.getString(R.styleable.InAppProductView_price));
                String sku = a.getString(R.styleable.InAppProductView_sku);
                setSku(sku);
                String processorClass = a.getString(R.styleable.InAppProductView_featuresProcessor);
                // Blank or missing class names are skipped. The class needs an accessible no-arg
                // constructor. Any failure, such as a class that is not found or has the wrong
                // type, is logged and leaves featuresProcessor unset, so templates are then shown
                // as raw text.
                if (processorClass != null && !processorClass.trim().isEmpty()) {
                    try {
                        setFeaturesProcessor((FeatureLabelProvider) Class.forName(processorClass).newInstance());
                    } catch (Exception e) {
                        Timber.e(e, "Unable to instantiate %s", processorClass);
                    }
                }
                // No feature rows have been added yet at this point, so the rows built below are
                // not touched by this call.
                setEnabled(a.getBoolean(R.styleable.InAppProductView_enabled, true));
                setMarkerLabel(a.getString(R.styleable.InAppProductView_marker));
                setOwned(a.getBoolean(R.styleable.InAppProductView_owned, false));

                // A resource id of 0 means the attribute is absent, and no feature rows are added.
                int featuresHtmlArrayResId = a.getResourceId(R.styleable.InAppProductView_features, 0);

                if (featuresHtmlArrayResId != 0) {
                    String[] featuresTemplates = getResources().getStringArray(featuresHtmlArrayResId);
                    if (featuresTemplates.length > 0) {
                        for (String text : featuresTemplates) {
                            CharSequence feature = text;
                            // A line counts as a template only if it both starts and ends with
                            // "$": "$foo$" goes to the provider, while "foo" is shown as is.
                            if (feature instanceof String && text.startsWith("$") && text.endsWith("$")) {
                                if (featuresProcessor != null) {
                                    feature = featuresProcessor.getFeatureLabel(context, sku, text);
                                } else {
                                    Timber.w("mFeaturesProcessor is null");
                                }
                            }
                            // Each row is inflated with attachToRoot false so the container's
                            // layout params apply, then added explicitly below.
                            View view = LayoutInflater.from(context).inflate(R.layout.in_app_product_view_feature, mDescriptionContainer, false);
                            TextView textView = view.findViewById(R.id.text1);
                            textView.setText(feature);
                            // Spannable text from the provider gets LinkMovementMethod, so
                            // clickable spans inside it respond to taps.
                            if (feature instanceof Spannable) {
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                            mDescriptionContainer.addView(view);
                        }
                    }
                }
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mTitleTv.setEnabled(enabled);
        final int colorPrimary = ThemeUtils.getThemeAttributeValue(getContext(), R.attr.colorPrimary);
        final int colorGray = ThemeUtils.getThemeAttributeValue(getContext(), R.attr.colorGray);
        final int color = enabled ? colorPrimary : colorGray;
        mTitleTv.setTextColor(color);

        int childCount = mDescriptionContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mDescriptionContainer.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup inner = (ViewGroup) child;
                final ImageView imageView = inner.findViewById(R.id.checkMark);
                imageView.setColorFilter(color);
                final TextView textView = inner.findViewById(R.id.text1);
                textView.setAlpha(enabled ? 1.0f : 0.5f);
                if (!enabled) {
                    // Replacing the text with its plain string strips any spans, so links in
                    // disabled rows stop working; re-enabling does not bring them back.
                    textView.setText(textView.getText().toString());
                }
            }
        }

        // Exactly one of the price button and the bottom spacer is shown.
        mPriceButton.setVisibility(enabled ? VISIBLE : GONE);

        mSpaceAtTheBottom.setVisibility(enabled ? GONE : VISIBLE);
    }

    private void setMarkerLabel(String markerLabel) {
        // Null or blank labels hide both marker views with INVISIBLE, which keeps their space in
        // the layout.
        if (markerLabel == null || markerLabel.trim().isEmpty()) {
            mMarkerLabel.setVisibility(INVISIBLE);
            mMarkerImage.setVisibility(INVISIBLE);

        } else {
            mMarkerLabel.setVisibility(VISIBLE);
            mMarkerImage.setVisibility(VISIBLE);
            mMarkerLabel.setText(markerLabel);
        }
    }

    private void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public String getSku() {
        return sku;
    }

    public void setDiscountMarkerVisible(boolean isDiscounted) {
        // INVISIBLE rather than GONE keeps the marker's space when it is hidden.
        mDiscountMarker.setVisibility(isDiscounted ? VISIBLE : INVISIBLE);
    }

    public void setFeaturesProcessor(FeatureLabelProvider featuresProcessor) {
        this.featuresProcessor = featuresProcessor;
    }

    public void setOnButtonClickListener(final OnClickListener onClickListener) {
        mPriceButton.setOnClickListener(onClickListener);
    }

    public void setOwned(boolean isOwned) {
        mPurchasedMarker.setVisibility(isOwned ? VISIBLE : GONE);
    }

    public void setPrice(final String price) {
        // A null or blank price shows "..." until a real price is set.
        if (price != null && !price.trim().isEmpty()) {
            mPriceButton.setText(price);
        } else {
            mPriceButton.setText("...");
        }
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public interface FeatureLabelProvider {
        CharSequence getFeatureLabel(Context context, String sku, String text);
    }
}
