package app.callbacks;

import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

/**
 * The callback argument is ignored. The result is judged from the current purchase list instead.
 */
public final class PurchaseConsumedListener implements d1.p_2 {

    public final UpgradeTask activity;
    public final String sku;

    public PurchaseConsumedListener(final UpgradeTask activity, final String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public final void a(final Object o) {
        final UpgradeTask upgradeTask = this.activity;
        final String sku = this.sku;
        final List<he.b_2> purchases = upgradeTask.activity.billing.purchases.d();
        // Without a purchase list, nothing is decided and the activity stays open.
        if (purchases == null) {
            return;
        }
        final Iterator<he.b_2> iterator = purchases.iterator();
        while (iterator.hasNext()) {
            // If the SKU is still listed, the consume did not take effect.
            if (iterator.next().b().equals(sku)) {
                df.a_2.e("Consumed SKU not consumed. Exiting.");
                return;
            }
        }
        df.a_2.e("Consumed SKU consumed. Reloading.");
        // -1 is Activity.RESULT_OK.
        upgradeTask.activity.setResult(-1);
        upgradeTask.activity.finish();
        Toast.makeText(upgradeTask.activity, "SKU " + sku + " consumed", 1).show();
    }
}
