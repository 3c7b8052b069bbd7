/*
 * One observer class serves two activities: each constructor stores a kind number and the
 * activity, and onChanged switches on kind and casts target back to that activity. Nothing happens
 * until a non-null true value arrives, and the chosen action runs again on every later true value.
 */
package callbacks;

import androidx.lifecycle.Observer;

import java.util.List;

import app.billing.PurchaseInfo;
import app.focustimer.core.EditionManager;
import consent.UmpConsentForm;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

/**
 * Observes the billing model's loading flag, which turns true once the purchases are known.
 * Kind 0 asks MainActivity's user for ads consent when the edition is not upgraded; kind 1 shows
 * the products of UpgradeActivity with the owned ones marked.
 */
public final class LoadingObserver implements Observer<Boolean> {
    public final int kind;
    public final Object target;

    public LoadingObserver(MainActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public LoadingObserver(UpgradeActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    @Override
    public void onChanged(Boolean loaded) {
        if (loaded == null || !loaded) {
            return;
        }
        // Every kind other than 0 takes the UpgradeActivity branch.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // Any edition whose ordinal is 1 or higher counts as upgraded and shows no ads.
                if (EditionManager.getInstance(activity).edition.ordinal() < 1) {
                    UmpConsentForm.INSTANCE.requestConsent(activity, null);
                }
                return;
            }
            default: {
                UpgradeActivity activity = (UpgradeActivity) target;
                List<PurchaseInfo> purchases = activity.billing.purchases.getValue();
                // The set is cleared before it is refilled, so a product that has left the
                // purchase list loses its owned mark, and a null list leaves the set empty.
                activity.ownedSkus.clear();
                if (purchases != null) {
                    for (PurchaseInfo purchase : purchases) {
                        activity.ownedSkus.add(purchase.getProductId());
                    }
                }
                // paramsLoaded is set before updateProductViews runs, so the refresh sees the
                // loaded state.
                activity.paramsLoaded = true;
                activity.updateProductViews();
            }
        }
    }
}
