/*
 * Observes billing events after a consume request and checks whether the SKU is now absent from
 * the activity's current purchase list. The event value itself is ignored. If a purchase with that
 * product id remains, it logs and stops; otherwise it sets RESULT_OK, finishes the UpgradeActivity
 * and shows a toast.
 */
package app.callbacks;

import android.app.Activity;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.billing.PurchaseInfo;

import timber.log.Timber;

import java.util.Iterator;
import java.util.List;

public final class PurchaseConsumedListener implements Observer<Object> {

    public final UpgradeTask upgradeTask;
    public final String sku;

    public PurchaseConsumedListener(final UpgradeTask upgradeTask, final String sku) {
        this.upgradeTask = upgradeTask;
        this.sku = sku;
    }

    @Override
    public final void onChanged(final Object o) {
        final List<PurchaseInfo> purchases = upgradeTask.activity.billing.purchases.getValue();
        // With no purchase list yet, no decision is made, and a later event can check again.
        if (purchases == null) {
            return;
        }
        final Iterator<PurchaseInfo> iterator = purchases.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getProductId().equals(sku)) {
                Timber.i("Consumed SKU not consumed. Exiting.");
                return;
            }
        }
        Timber.i("Consumed SKU consumed. Reloading.");
        upgradeTask.activity.setResult(Activity.RESULT_OK);
        upgradeTask.activity.finish();
        Toast.makeText(upgradeTask.activity, "SKU " + sku + " consumed", Toast.LENGTH_LONG).show();
    }
}
