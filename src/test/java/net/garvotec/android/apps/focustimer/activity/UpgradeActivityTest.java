/*
 * Checks the upgrade screen opened from the main menu, reading each product card through small
 * helpers. card picks a card by position, skuToBuy reads the listener on its price button and
 * owned reads its purchased marker. One test checks the unpaid state, then a purchase flow that
 * leaves nothing owned. The other sets ownedSkus and studentDiscountApproved on the activity,
 * calls updateProductViews, and checks both the cards and the edition EditionManager reports.
 */
package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.focustimer.core.EditionManager;
import callbacks.PurchaseClickListener;
import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.InAppProductView;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    /** The card of the upgrade screen: 0 free, 1 basic, 2 standard. */
    static InAppProductView card(UpgradeActivity activity, int index) {
        return (InAppProductView) activity.mInAppProductsContainer.getChildAt(index);
    }

    /** The SKU the card's buy button purchases, or null if it buys nothing. */
    static String skuToBuy(InAppProductView card) {
        // View has no public getter for its click listener, so the shadow supplies it. The cast
        // assumes any listener set here is a PurchaseClickListener.
        View.OnClickListener listener = shadowOf(card.mPriceButton).getOnClickListener();
        return card.mPriceButton.getVisibility() == View.VISIBLE && listener != null
                ? ((PurchaseClickListener) listener).skuToBuy : null;
    }

    static boolean owned(InAppProductView card) {
        // Both INVISIBLE and GONE count as not owned.
        return card.mPurchasedMarker.getVisibility() == View.VISIBLE;
    }

    /** Main menu -> Upgrade, as the user opens it. */
    static UpgradeActivity openUpgradeScreen(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.activity_main_get_more_from_the_app);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The screen must be started for a result with this request code; any other code fails
        // here before the activity is built.
        assertEquals(1478, request.requestCode);
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, request.intent).setup().get();
        AppStarter.idle();
        return activity;
    }

    @Test
    public void upgradeScreenListsTheProductsUnpaid() {
        UpgradeActivity activity = openUpgradeScreen(AppStarter.startSignedIn().get());
        assertNotNull(activity.getSupportActionBar());
        // A gone progress bar shows the screen is no longer loading.
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());
        assertTrue(owned(card(activity, 0)));
        assertEquals(null, skuToBuy(card(activity, 0)));
        assertEquals("basic_edition", skuToBuy(card(activity, 1)));
        assertEquals("standard_edition", skuToBuy(card(activity, 2)));
        assertEquals("$1.00", card(activity, 2).mPriceButton.getText().toString());
        String[] retention = {"kept for 90 days", "kept for 180 days", "kept forever"};
        for (int i = 0; i < 3; i++) {
            // The retention line is the third description row on the first two cards but the fifth
            // on the standard card, hence child 4 for index 2.
            TextView label = card(activity, i).mDescriptionContainer.getChildAt(i == 2 ? 4 : 2).findViewById(R.id.text1);
            assertTrue(label.getText().toString(), label.getText().toString().endsWith(retention[i]));
        }
        // the stand-in ends the purchase flow unpaid: nothing is owned afterwards
        card(activity, 2).mPriceButton.performClick();
        AppStarter.idle();
        // A purchase flow that returns unpaid leaves the screen open rather than finishing it.
        assertFalse(activity.isFinishing());
        assertTrue(owned(card(activity, 0)) && !owned(card(activity, 2)));
        assertEquals(EditionManager.Edition.FREE, EditionManager.getInstance(activity).edition);
    }

    @Test
    public void upgradePricesFollowTheOwnedEdition() {
        UpgradeActivity activity = openUpgradeScreen(AppStarter.startSignedIn().get());
        // basic owned: basic is marked and closed, standard is bought as the upgrade from basic,
        // which has no student price even with an approved discount
        activity.ownedSkus.add("basic_edition");
        activity.studentDiscountApproved = true;
        // The fields are changed directly, so updateProductViews is called to redraw the cards
        // from them. It also sets the edition EditionManager reports, as the next assert shows.
        activity.updateProductViews();
        assertEquals(EditionManager.Edition.BASIC, EditionManager.getInstance(activity).edition);
        // Once a paid edition is owned, the free card is neither marked owned nor enabled.
        assertFalse(owned(card(activity, 0)) || card(activity, 0).isEnabled());
        assertTrue(owned(card(activity, 1)) && !card(activity, 1).isEnabled());
        assertEquals("standard_edition_upgrade_from_basic", skuToBuy(card(activity, 2)));
        // The discount marker is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, card(activity, 2).mDiscountMarker.getVisibility());
        // the student price, owned as standard, counts as standard: nothing left to buy
        activity.ownedSkus.add("standard_edition_student");
        activity.updateProductViews();
        assertEquals(EditionManager.Edition.STANDARD, EditionManager.getInstance(activity).edition);
        // Basic loses its owned marker once standard is owned.
        assertTrue(owned(card(activity, 2)) && !owned(card(activity, 1)));
        assertEquals(null, skuToBuy(card(activity, 2)));
        // EditionManager is reached through getInstance, so clearing and refreshing resets its
        // edition from an empty set instead of leaving STANDARD behind.
        activity.ownedSkus.clear();
        activity.updateProductViews();
    }
}
