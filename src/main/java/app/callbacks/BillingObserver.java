/*
 * Receives values from billing LiveData and sends each to one of two targets fixed when it is
 * built. The constructor used sets kind. onChanged then casts both the target and the incoming
 * value by kind, so an observer must only be attached to data of the matching type.
 */
package app.callbacks;

import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;

import java.util.Map;

import billing.BaseBillingViewModel;
import billing.BillingViewModel;
import net.garvotec.android.apps.focustimer.activity.MainActivity;

/**
 * kind 0 shows a billing error in MainActivity and kind 1 stores SKU details. The type of o must
 * match kind.
 */
public final class BillingObserver implements Observer {
    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(final Object o) {
        // Any kind other than 0 takes the default branch, which treats target as a
        // BillingViewModel.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                BaseBillingViewModel.ErrorInfo errorInfo = (BaseBillingViewModel.ErrorInfo) o;
                // The snackbar stays shown until dismissed.
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                        "Google Play Error (" + errorInfo.errorCode + "/" + errorInfo.errorMessage + ")", Snackbar.LENGTH_INDEFINITE);
                // The OK action's handler does nothing itself.
                snackbar.setAction("OK", NoOpClickListener.NO_OP);
                snackbar.show();
                return;
            }
            default: {
                BillingViewModel viewModel = (BillingViewModel) this.target;
                Map map = (Map) o;
                // The stored map is replaced as a whole, never merged with earlier details.
                viewModel.skuDetailsMap = map;
                return;
            }
        }
    }

    /**
     * Builds a kind 1 observer, which stores incoming values as the view model's SKU details.
     */
    public BillingObserver(BillingViewModel target) {
        kind = 1;
        this.target = target;
    }

    /**
     * Builds a kind 0 observer. Errors are shown in this activity's android.R.id.content view.
     */
    public BillingObserver(MainActivity target) {
        kind = 0;
        this.target = target;
    }
}
