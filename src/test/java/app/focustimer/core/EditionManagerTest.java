/*
 * Robolectric tests of EditionManager, run on a signed-in app started by AppStarter. The first
 * test feeds sets of product ids to updateFromPurchases and checks the resulting edition, the SKU
 * kept and the returned flag. The second checks that checkPaidVersion either runs the callback or
 * shows a dialog that leads to UpgradeActivity. Both tests share the EditionManager singleton, so
 * each ends by resetting purchases to the empty set, which leaves the next test on FREE.
 */
package app.focustimer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Set;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

@RunWith(RobolectricTestRunner.class)
public class EditionManagerTest {

    @Test
    public void editionIsTheHighestRankedPurchase() {
        EditionManager editions = EditionManager.getInstance(AppStarter.startSignedIn().get());
        // An empty set gives FREE and returns false, since nothing rose.
        assertFalse(editions.updateFromPurchases(Collections.emptySet()));
        assertEquals(EditionManager.Edition.FREE, editions.edition);
        assertTrue(editions.updateFromPurchases(Set.of("free_edition", "basic_edition")));
        assertEquals(EditionManager.Edition.BASIC, editions.edition);
        assertEquals("basic_edition", editions.currentSku);
        // A student SKU and an upgrade SKU together: the higher rank, PREMIUM, wins.
        assertTrue(editions.updateFromPurchases(Set.of("standard_edition_student", "premium_edition_upgrade_from_basic")));
        assertEquals(EditionManager.Edition.PREMIUM, editions.edition);
        // a lower edition replaces a higher one, but is no rise
        assertFalse(editions.updateFromPurchases(Set.of("standard_edition_upgrade_from_basic")));
        assertEquals(EditionManager.Edition.STANDARD, editions.edition);
        // An unknown product id makes updateFromPurchases fail with an AssertionError.
        assertThrows(AssertionError.class, () -> editions.updateFromPurchases(Set.of("gold_edition")));
        editions.updateFromPurchases(Collections.emptySet());
    }

    @Test
    public void paidCheckRefusesAndOffersTheUpgradeScreen() {
        MainActivity main = AppStarter.startSignedIn().get();
        EditionManager editions = EditionManager.getInstance(main);
        // A one-element array lets the lambda count its calls, since the lambda cannot change a
        // local int.
        int[] allowed = {0};
        EditionManager.Callback callback = () -> allowed[0]++;
        editions.updateFromPurchases(Collections.emptySet());
        // 147 is the request code given to checkPaidVersion; it is checked again on the started
        // upgrade screen.
        EditionManager.checkPaidVersion(main, 147, EditionManager.Edition.STANDARD, callback, false);
        assertEquals(0, allowed[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        ShadowActivity.IntentForResult upgrade = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UpgradeActivity.class.getName(), upgrade.intent.getComponent().getClassName());
        assertEquals(147, upgrade.requestCode);
        // skipping the check, or an edition that suffices, runs the action at once
        EditionManager.checkPaidVersion(main, 147, EditionManager.Edition.STANDARD, callback, true);
        editions.updateFromPurchases(Set.of("standard_edition"));
        EditionManager.checkPaidVersion(main, 147, EditionManager.Edition.STANDARD, callback, false);
        // Two calls ran: the one with the check skipped and the one after standard_edition was
        // bought.
        assertEquals(2, allowed[0]);
        EditionManager.checkPaidVersion(main, 147, EditionManager.Edition.PREMIUM, callback, false);
        // PREMIUM ranks above the owned STANDARD edition, so the callback does not run and the
        // count stays at 2.
        assertEquals(2, allowed[0]);
        editions.updateFromPurchases(Collections.emptySet());
    }
}
