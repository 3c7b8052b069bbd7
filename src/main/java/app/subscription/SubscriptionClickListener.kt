/*
 * Starts a purchase when clicked: it finds the option selected in the activity's subscriptions
 * group and launches the billing flow for the SKU stored in that option's tag. It casts the host
 * to SubscriptionFragment to reach its activity.
 */
package app.subscription

import android.view.View
import app.billing.ProductDetailsConfigurer
import app.fragment.SubscriptionFragment
import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle

class SubscriptionClickListener(val host: Host, @Suppress("UNUSED_PARAMETER") variant: Int) :
    View.OnClickListener {

    // Implemented by the screen that owns this listener.
    interface Host {
    }

    override fun onClick(v: View) {
        // A fragment's activity is null while it is detached, so the click then does nothing.
        val activity = (host as SubscriptionFragment).activity
        activity?.let {
            val checkedRadioButtonId =
                activity.binding.subscriptionsGroup.selectedId
            // An id of -1 is treated as no selection, and nothing is launched.
            if (checkedRadioButtonId != -1) {
                val checkedRadioButton =
                    activity.binding.subscriptionsGroup.findViewById<View>(
                        checkedRadioButtonId
                    )
                // The option's tag holds the SKU to purchase.
                val skuId = checkedRadioButton.tag as String
                // The same lifecycle object both launches the flow and is passed to
                // ProductDetailsConfigurer.
                val lifecycle = activity.billingLifecycle() as BillingClientLifecycle
                lifecycle
                    .launchBillingFlow(activity, skuId, ProductDetailsConfigurer(lifecycle, null))
            }
        }
    }
}
