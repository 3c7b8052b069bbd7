/*
 * Shows the in-app products with their prices and lets the user buy an upgrade. updateProductViews
 * first gives the owned SKUs to EditionManager. For each product view, it then enables only
 * products whose edition ranks above the current one and picks the upgrade SKU, or its
 * student-discounted version. It fills in the price and purchase click from the billing view
 * model's product details. The signed-in user's discountRequests entry sets
 * studentDiscountApproved, and this redraws the products only while paramsLoaded is true.
 * FeaturesProcessor supplies the text for two placeholder tokens in product feature lists.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;

import billing.BaseBillingViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import callbacks.LoadingObserver;
import callbacks.PurchaseClickListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.focustimer.core.EditionManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.InAppProductView;

import purchases.ProductDetails;

public class UpgradeActivity extends PassiveAuthenticatingActivity {

    /**
     * The default for the discounted-SKU lookup; it means there is no discounted version.
     */
    private static final int NO_RESOURCE = 0;

    @BindView(R.id.inAppProductsContainer)
    public LinearLayout mInAppProductsContainer;
    @BindView(R.id.activity_buy_pro_note)
    public TextView mNoteTextView;
    @BindView(R.id.progressBar)
    public ProgressBar mProgressBar;
    @BindView(R.id.content)
    public ScrollView mScrollView;

    /**
     * The shared billing view model; its loading state is observed from onCreate.
     */
    public BaseBillingViewModel billing;
    /**
     * SKUs the user owns; an empty set makes the free SKU count as owned.
     */
    public final Set<String> ownedSkus = new HashSet<>();
    /**
     * Null until the discount status has been read; null and false both mean no discount.
     */
    public Boolean studentDiscountApproved = null;
    /**
     * Guards the redraw from the discount listener, which only redraws while this is true.
     */
    public boolean paramsLoaded = false;

    public void updateProductViews() {
        mProgressBar.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);

        final EditionManager editionManager = EditionManager.getInstance(this);
        // Must run before the edition is read, so the edition reflects the current ownedSkus.
        editionManager.updateFromPurchases(ownedSkus);
        final EditionManager.Edition currentEdition = editionManager.edition;
        for (int i = 0, childCount = mInAppProductsContainer.getChildCount(); i < childCount; i++) {
            final View childAt = mInAppProductsContainer.getChildAt(i);
            if (childAt instanceof InAppProductView) {
                InAppProductView product = (InAppProductView) childAt;
                final String token = product.getSku();
                final int sku = editionManager.skuResId(token);
                // The free product shows as owned only when nothing at all has been bought.
                boolean owned =
                        ownedSkus.isEmpty() && token.equals(EditionManager.freeSku);
                final EditionManager.Edition productEdition = editionManager.editionOfSku(token);
                // A product whose edition equals the current edition shows as owned.
                boolean success =
                        editionManager.edition == productEdition;
                final EditionManager.Edition lastProcessedId = editionManager.editionOfSku(token);

                // A resource id that maps to no edition throws AssertionError, with the id in hex
                // in the message.
                final EditionManager.Edition deviceEdition = editionManager.editionOfSkuId(sku);
                if (deviceEdition == null) {
                    throw new AssertionError("Internal error: 0x" + Integer.toHexString(sku) + " cannot be converted to level");
                }
                // Both checks compare the product's edition with the current one by enum order.
                // For example, with the current ordinal at 1, a product at 2 is enabled, while a
                // product at 1 stays disabled and shows as owned.
                boolean enabled =
                        deviceEdition.ordinal() > editionManager.edition.ordinal() && lastProcessedId.ordinal() > currentEdition.ordinal();
                product.setEnabled(enabled);
                if (enabled) {
                    EditionManager.Edition inAppEdition = editionManager.editionOfSku(editionManager.currentSku);

                    int upgradeResId = 0;
                    // upgradeResId stays 0 unless this product's edition is above the edition of
                    // editionManager.currentSku.
                    if (editionManager.editionOfSkuId(sku).ordinal() > inAppEdition.ordinal()) {

                        // the current edition is below this product's, so an upgrade SKU is needed
                        int data1ResId = editionManager.skuResId(editionManager.currentSku);
                        int data2ResId = sku;
                        // Builds the key from the two resource ids joined by "_"; for example, ids
                        // 10 and 20 give "10_20".
                        final String upgradeKey = data1ResId + "_" + data2ResId;

                        // A pair of editions with no upgrade entry throws AssertionError, listing
                        // both ids in hex and the current SKU.
                        if (!editionManager.upgrades.containsKey(upgradeKey)) {
                            throw new AssertionError("Unable to find resource for " + upgradeKey + " (" + Integer.toHexString(data1ResId) + "," + Integer.toHexString(data2ResId) + "," + editionManager.currentSku + ")");
                        }
                        upgradeResId = editionManager.upgrades.get(upgradeKey);
                    }

                    final Boolean student = studentDiscountApproved;
                    final int discountedSku;
                    // Only an explicit true applies the discount; null (not read yet) and false do
                    // not.
                    if (student != null && student) {
                        // Returns NO_RESOURCE when this upgrade has no discounted version.
                        discountedSku = editionManager.discountedSkus.get(upgradeResId, NO_RESOURCE);
                    } else {
                        discountedSku = NO_RESOURCE;
                    }
                    // A discounted resource replaces the upgrade only when one was found.
                    if (discountedSku > 0) {
                        upgradeResId = discountedSku;
                    }

                    // The string resource holds the SKU to buy.
                    final String upgradeSku = getString(upgradeResId);

                    final ProductDetails skuDetails = billing.getSkuDetails(upgradeSku);
                    // Without product details, the price and click listener stay unset, even
                    // though the product is enabled.
                    if (skuDetails != null) {
                        // Converts micros to units, rounding up at 12 decimal places; for example,
                        // 4990000 micros gives 4.99, formatted in the device locale with the
                        // product's own currency.
                        final BigDecimal price = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000), 12, BigDecimal.ROUND_UP);
                        final Currency currency1 = Currency.getInstance(skuDetails.getPriceCurrencyCode());
                        final DecimalFormat format = (DecimalFormat) DecimalFormat.getCurrencyInstance();
                        format.setCurrency(currency1);
                        product.setPrice(format.format(price));
                        // The listener receives both this product's SKU and the SKU actually
                        // bought, which may be an upgrade or discounted one.
                        product.setOnButtonClickListener(new PurchaseClickListener(this, token, upgradeSku));
                        product.setDiscountMarkerVisible(discountedSku > 0);
                    }
                }
                // Owned marking applies whether or not the product is enabled.
                product.setOwned(success || owned);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pro);
        ButterKnife.bind(this, getWindow().getDecorView());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        billing = BaseBillingViewModel.getInstance(this);
        // The observer is tied to this activity's lifecycle and receives the activity itself.
        billing.loading.observe(this, new LoadingObserver(this));
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, UpgradeActivity.class);
    }

    @Override
    public String getScreenName() {
        return "Buy Pro Activity";
    }

    /**
     * A lost session is ignored here, so the last known discount status stays in effect.
     */
    @Override
    public void onTokenExpired() {
        // Empty
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserAuthenticated(final String userId) {
        final DatabaseReference discountStatus =
                FirebaseDatabase.getInstance().getReference("discountRequests/" + userId);
        discountStatus.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                final Map<String, Object> map =
                        (Map) snapshot.getValue();
                if (map != null) {
                    final String requestStatusString = (String) map.get("requestStatus");
                    // Only the exact string "APPROVED" grants the discount; any other status, or
                    // no status field, counts as not approved.
                    studentDiscountApproved = "APPROVED".equals(requestStatusString);
                } else {
                    // No node for the user means no discount.
                    studentDiscountApproved = false;
                }
                // Skips the redraw until the products are ready; the status is still stored for
                // the next redraw.
                if (paramsLoaded) {
                    updateProductViews();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Empty
            }
        });
    }

    @Keep
    public static class FeaturesProcessor implements InAppProductView.FeatureLabelProvider {

        private static final int FREE_EDITION_DATA_RETENTION_DAYS = 90;
        private static final int BASIC_EDITION_DATA_RETENTION_DAYS = 180;

        /**
         * Compares the token with two placeholder strings. The retention placeholder returns
         * per-edition retention text, and the discount placeholder returns text with a clickable
         * link. Any other token throws.
         */
        @Override
        public CharSequence getFeatureLabel(final Context context, final String sku, final String token) {
            if (token.equals(context.getString(R.string.retain_info_placeholder))) {
                if (sku.equals(context.getString(R.string.sku_standard_edition))) {
                    return context.getString(R.string.data_retained_forever);
                }
                if (sku.equals(context.getString(R.string.sku_basic_edition))) {
                    return context.getString(R.string.data_retained_for, BASIC_EDITION_DATA_RETENTION_DAYS);
                }
                if (sku.equals(context.getString(R.string.sku_free_edition))) {
                    return context.getString(R.string.data_retained_for, FREE_EDITION_DATA_RETENTION_DAYS);
                }
                // A SKU other than the standard, basic or free edition throws here.
                throw new UnsupportedOperationException("Unable to find retention info for sku " + sku);
            }
            if (token.equals(context.getString(R.string.student_discount_placeholder))) {
                final ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the discount request screen from whatever context rendered the
                        // label.
                        context.startActivity(new Intent(context, StudentDiscountActivity.class));
                    }
                };
                final String studentDiscountLabel = context.getString(R.string.student_discount_label);
                final String message = context.getString(R.string.student_discount_whole_text,
                        studentDiscountLabel);
                final SpannableStringBuilder builder = new SpannableStringBuilder(message);
                // The span covers the first place the label appears in the formatted text; for
                // example, a label at index 10 that is 16 characters long gets a span from 10 to
                // 26.
                final int labelStart = message.indexOf(studentDiscountLabel);
                builder.setSpan(span, labelStart, labelStart + studentDiscountLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return builder;
            } else {
                throw new UnsupportedOperationException("Unable to find info for placeholder " + token + "  and sku " + sku);
            }
        }
    }
}
