/*
 * Turns billing errors into view-model error entries by copying each error's code and message into
 * a new ErrorInfo.
 */
package callbacks;

import androidx.lifecycle.Observer;

import billing.BaseBillingViewModel;
import billing.BillingViewModel;

import purchases.BillingManager;

/**
 * Passes each billing error of the billing manager on to the view model's errors, which screens
 * show.
 */
public final class BillingResultObserver implements Observer<BillingManager.BillingError> {
    public final BillingViewModel viewModel;

    public BillingResultObserver(BillingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(BillingManager.BillingError error) {
        // postValue hands the value to the main thread, so this observer may run on any thread; a
        // second post made before delivery replaces the first.
        viewModel.errors.postValue(new BaseBillingViewModel.ErrorInfo(error.code, error.message));
    }
}
