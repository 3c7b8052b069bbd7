/*
 * Assigns each of the eight view fields of an InAppProductView from the source view by id. Fields
 * declared as a specific widget are cast; the owned marker and the bottom spacer are taken as
 * plain views. A lookup or cast failure comes from the binding utilities and names the offending
 * field. No reference to the target is kept.
 */
package net.garvotec.android.apps.focustimer.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class InAppProductView_ViewBinding implements Unbinder {
    public InAppProductView_ViewBinding(final InAppProductView target,
                                        final View source) {
        target.mPriceButton = Utils.castView(
                Utils.findRequiredView(source, R.id.priceButton, "field 'mPriceButton'"), R.id.priceButton,
                "field 'mPriceButton'", Button.class);
        target.mDescriptionContainer = Utils.castView(
                Utils.findRequiredView(source, R.id.description, "field 'mDescriptionContainer'"), R.id.description,
                "field 'mDescriptionContainer'", LinearLayout.class);
        target.mTitleTv = Utils.castView(
                Utils.findRequiredView(source, R.id.title, "field 'mTitleTv'"), R.id.title, "field 'mTitleTv'",
                TextView.class);
        target.mMarkerLabel = Utils.castView(
                Utils.findRequiredView(source, R.id.marker, "field 'mMarkerLabel'"), R.id.marker,
                "field 'mMarkerLabel'", TextView.class);
        target.mMarkerImage = Utils.castView(
                Utils.findRequiredView(source, R.id.markerImage, "field 'mMarkerImage'"), R.id.markerImage,
                "field 'mMarkerImage'", ImageView.class);
        // These two fields are typed View, so they need no cast.
        target.mPurchasedMarker = Utils.findRequiredView(source, R.id.markerOwned, "field 'mPurchasedMarker'");
        target.mSpaceAtTheBottom = Utils.findRequiredView(source, R.id.spaceAtTheBottom, "field 'mSpaceAtTheBottom'");
        target.mDiscountMarker = Utils.castView(
                Utils.findRequiredView(source, R.id.discountMarker, "field 'mDiscountMarker'"), R.id.discountMarker,
                "field 'mDiscountMarker'", ImageView.class);
    }

    /**
     * With no target held, nothing is cleared; the bound fields stay set for the life of the view,
     * and repeated calls do nothing.
     */
    @Override
    public void unbind() {
    }
}
