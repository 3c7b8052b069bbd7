/*
 * Builds an upgrade screen that stacks a content, a loading and an error layout inside one frame
 * and shows or hides them as the view model's states arrive. onCreate needs the
 * "UpgradeActivity.extras.SOURCE" intent extra and an application that implements
 * IBillingClientHoldingApplication. Product views are found by walking the content panel's view
 * tree, and each one is handed to an InAppProductBinder when product info loads. A purchase event
 * logs analytics with the source, shows a thank-you toast and finishes with RESULT_OK, while the
 * error view's action button finishes with RESULT_CANCELED.
 */
package net.garvotec.android.commons.licensing.upgradeactivity

import analytics.logEvent
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import billing.BillingClient
import billing.ProductDetails
import billing.Purchase
import app.common.AppLogger
import common.observeNonNull
import extensions.setGone
import helpers.provideViewModel
import licensing.IBillingClientHoldingApplication
import net.garvotec.android.apps.focustimer.R
import net.garvotec.android.commons.licensing.upgradeactivity.view.InAppProductView
import net.garvotec.android.commons.uilib.view.FullScreenMessageView
import app.theme.BaseThemedActivity
import upgrade.ErrorState
import upgrade.InfoLoaded
import upgrade.Loading
import upgrade.UpgradeViewModel
import app.views.ViewHierarchyIterator

abstract class UpgradeActivity : BaseThemedActivity(true) {

    /**
     * The billing client is cast to these same Purchase and ProductDetails types before it reaches
     * this view model.
     */
    private lateinit var viewModel: UpgradeViewModel<Purchase, ProductDetails>

    /**
     * Assigned in onCreate from the required intent extra, and sent with every purchase analytics
     * event.
     */
    private lateinit var source: String

    /**
     * These layouts are inflated only once, in onCreate, so a subclass must assign them before
     * super.onCreate runs; later changes have no effect.
     */
    protected var contentLayoutRes = R.layout.activity_please_upgrade_content
    protected var loadingLayoutRes = R.layout.activity_please_upgrade_loading
    protected var errorLayoutRes = R.layout.activity_please_upgrade_error

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up button closes the screen without setting a result.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_please_upgrade)

        val layoutInflater = LayoutInflater.from(this)

        val upgradeActivityContent =
            findViewById<FrameLayout>(R.id.activity_please_upgrade_content)

        // Each layout's root gets a fixed id, so the state observer and forEachProductView find it
        // whichever layout resource a subclass supplied.
        upgradeActivityContent.inflateInto(
            layoutInflater,
            contentLayoutRes,
            R.id.activityUpgradeContentPanel
        )
        upgradeActivityContent.inflateInto(
            layoutInflater,
            errorLayoutRes,
            R.id.activityUpgradeErrorMessage
        )
        upgradeActivityContent.inflateInto(
            layoutInflater,
            loadingLayoutRes,
            R.id.activityUpgradeProgressBar
        )
        val skus = mutableSetOf<String>()
        // This walk only works after the content layout has been inflated above; each SKU found is
        // logged.
        forEachProductView {
            val sku = it.sku
            AppLogger.debug("Found SKU: %s", sku)
            skus.add(sku)
        }

        // the purchase source is passed by the launching intent
        val sourceTemp = intent.getStringExtra("UpgradeActivity.extras.SOURCE")
        // require throws IllegalArgumentException, so a launch without the source extra fails
        // inside onCreate.
        require(sourceTemp != null) { "Missing mandatory extra" }
        source = sourceTemp

        // initialize billing
        val billingClient = (application as IBillingClientHoldingApplication<*, *>).billingClient

        // initialize viewModel
        viewModel =
            provideViewModel(this, UpgradeViewModel::class.java) {
                // The application holds the client with wildcard types, so it is cast to the
                // Purchase and ProductDetails pairing this view model needs.
                UpgradeViewModel(
                    application,
                    billingClient as BillingClient<Purchase, ProductDetails>
                )
            }

        // Every state calls setGone on all three panels, passing whether the state matches that
        // panel's type, and then binds products only for InfoLoaded.
        viewModel.states.observeNonNull(this) { status ->
            findViewById<View>(R.id.activityUpgradeContentPanel).setGone(status is InfoLoaded)
            findViewById<View>(R.id.activityUpgradeProgressBar).setGone(status is Loading)
            findViewById<View>(R.id.activityUpgradeErrorMessage).setGone(status is ErrorState)
            if (status is InfoLoaded) {
                // True when the owned SKUs contain the sku_platinum_edition string; the same flag
                // is passed with every product view.
                val platinumPurchase =
                    status.ownedSkus.contains(getString(R.string.sku_platinum_edition))
                forEachProductView(
                    InAppProductBinder(
                        this,
                        status.skuDetails,
                        status.ownedSkus,
                        platinumPurchase
                    )
                )
            }
        }

        // Each event carries the purchased SKU string, which is logged together with the launch
        // source before the screen closes.
        viewModel.messageEvent.observe(this, Observer<String> { purchasedSku ->
            // track the purchase of the SKU
            application.logEvent(
                "event_buy_pro_sku_bought",
                mapOf(
                    "param_sku" to purchasedSku,
                    "purchase_source" to source
                )
            )
            Toast.makeText(this, R.string.activity_upgrade_thank_you, Toast.LENGTH_LONG).show()
            setResult(Activity.RESULT_OK)
            finish()
        })

        findViewById<FullScreenMessageView>(R.id.activityUpgradeErrorMessage).setOnActionButtonClickCallback {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // The billing client follows this activity's lifecycle only if it implements
        // LifecycleObserver; otherwise the problem is logged and setup goes on.
        if (billingClient is LifecycleObserver) {
            lifecycle.addObserver(billingClient)
        } else {
            AppLogger.wtf("Billing client is not ${LifecycleObserver::class.java.name}")
        }
    }

    fun FrameLayout.inflateInto(inflater: LayoutInflater, layoutRes: Int, viewId: Int) {
        // attachToRoot is false, so the inflated root itself is returned and can be given its new
        // id before it is added.
        val inflatedView = inflater.inflate(layoutRes, this, false)
        inflatedView.id = viewId
        addView(inflatedView)
    }

    /**
     * If the content panel is not a ViewGroup, an empty iterator is used and block never runs.
     */
    fun forEachProductView(block: (InAppProductView) -> Unit) {
        val contentPanelViewGroup: View =
            findViewById<ViewGroup>(R.id.activityUpgradeContentPanel)
        // walks every view below the content panel
        val views: Iterator<View> =
            if (contentPanelViewGroup is ViewGroup) ViewHierarchyIterator(contentPanelViewGroup)
            else emptyList<View>().iterator()
        // block runs once for each InAppProductView at any depth below the panel, in the
        // iterator's order.
        views.forEach {
            if (it is InAppProductView) {
                block(it)
            }
        }
    }
}
