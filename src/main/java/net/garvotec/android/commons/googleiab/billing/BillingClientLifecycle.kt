/*
 * Connects to Google Play Billing, loads SKU details and existing purchases, checks each
 * purchase's signature against the supplied public key, publishes the results through LiveData,
 * and acknowledges verified purchases that are not yet acknowledged. An ON_CREATE lifecycle event
 * builds the client and starts the connection. A successful onBillingSetupFinished then starts an
 * asynchronous SKU query, answered in onSkuDetailsResponse, and a purchase query that feeds
 * processPurchases. Purchases from launched flows arrive through onPurchasesUpdated, and
 * consumption results arrive through onConsumeResponse, which triggers both queries again.
 * launchBillingFlow depends on skuDetailsMap having been posted, and consumePurchase depends on
 * verifiedPurchases holding the SKU; failures are reported through billingResultLiveData.
 */
package net.garvotec.android.commons.googleiab.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.util.Base64

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import androidx.lifecycle.MutableLiveData

import purchases.BillingManager
import purchases.PurchaseRecord
import purchases.ProductDetails

import livedata.SingleLiveEvent

import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import app.billing.ProductQuery
import app.billing.PurchaseAcknowledger
import app.billing.PurchaseInfo
import app.billing.SkuDetailsInfo

import app.common.AppLogger

/**
 * Permits application to talk to Google Play services to execute purchases and answers queries about purchases and catalog.
 */
class BillingClientLifecycle private constructor(
    private val application: Application,
    private val productQuery: ProductQuery,
    private val base64EncodedPublicKey: String
) : LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener,
    SkuDetailsResponseListener, BillingManager<PurchaseRecord, ProductDetails> {

    /**
     * The billing client
     */
    private lateinit var billingClient: BillingClient

    /**
     * Receives the verified purchase list on every processPurchases call, including an empty list
     * when the billing library returns none; verifiedPurchases gets the same list object.
     */
    @JvmField val purchasesLiveData = SingleLiveEvent<List<PurchaseRecord>>()
    /**
     * findPurchaseTokenForSku reads this value, so consumePurchase can only find purchases that
     * passed signature verification in the most recent processPurchases run.
     */
    @JvmField val verifiedPurchases = MutableLiveData<List<PurchaseRecord>>()
    /**
     * Keyed by SKU string with SkuDetailsInfo values; it stays null until the first OK SKU
     * response is handled, and launchBillingFlow throws until then.
     */
    @JvmField val skuDetailsMap = MutableLiveData<Map<String, ProductDetails>>()

    /**
     * Receives an error whenever setup, the SKU query or the purchase query returns a non-OK code;
     * purchase-flow errors are only logged and never reach it.
     */
    @JvmField val billingResultLiveData = SingleLiveEvent<BillingManager.BillingError>()

    companion object {

        // Makes the write done inside the synchronized block visible to threads that take the
        // unlocked fast path in getInstance.
        @Volatile
        private var instance: BillingClientLifecycle? = null

        // Uses double-checked locking, so the arguments matter only on the first call; later calls
        // return the existing instance whatever is passed. Neither branch can produce null,
        // despite the nullable return type.
        fun getInstance(
            application: Application,
            productQuery: ProductQuery,
            base64EncodedPublicKey: String
        ): BillingClientLifecycle? {
            return instance ?: synchronized(BillingClientLifecycle::class.java) {
                instance ?: BillingClientLifecycle(
                    application, productQuery, base64EncodedPublicKey
                ).also { instance = it }
            }
        }
    }

    /**
     * Creates the Google Play BillingClient and connects it. This will allow us to get SKU details and purchases.
     */
    @SuppressLint("SwitchIntDef")
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        AppLogger.debug("ON_CREATE")
        // Create a new BillingClient in onCreate()
        // since BillingClient can only be used once.

        billingClient = BillingClient.newBuilder(application.applicationContext).enablePendingPurchases() // required or app will crash
            .setListener(this).build()
        // The connection outcome is delivered to this object's onBillingSetupFinished or
        // onBillingServiceDisconnected, since this is passed as the state listener.
        if (!billingClient.isReady) {
            // Start up the BillingClient setup process
            AppLogger.debug("BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    @SuppressLint("SwitchIntDef", "VisibleForTests")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        AppLogger.debug("ON_DESTROY")
        // billingClient is lateinit, so calling destroy before create() throws
        // UninitializedPropertyAccessException.
        if (billingClient.isReady) {
            AppLogger.debug("BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once.
            // After calling endConnection(),
            // we must create a new BillingClient.
            billingClient.endConnection()
        }
    }

    /**
     * Called by the Billing Library when purchases are updated.
     */
    @SuppressLint("SwitchIntDef")
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        AppLogger.debug("onPurchasesUpdated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // Response codes not listed here fall through without any logging or posting.
        when (billingResult.responseCode) {
            // An OK result with a null list still calls processPurchases(null), which posts empty
            // lists to both purchase LiveData fields.
            BillingResponseCode.OK -> purchases?.let(this::processPurchases) ?: run {
                AppLogger.debug("onPurchasesUpdated: null purchase list")
                processPurchases(null)
            }
            BillingResponseCode.USER_CANCELED -> AppLogger.info("onPurchasesUpdated: User canceled the purchase")
            BillingResponseCode.ITEM_ALREADY_OWNED -> AppLogger.info("onPurchasesUpdated: The user already owns this item")
            BillingResponseCode.DEVELOPER_ERROR -> AppLogger.error("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.")
        }
    }

    /**
     * Called by the [BillingClient] when product details are fetched
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                AppLogger.info("onSkuDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
                // The expected count is used only for logging. For example, requesting 3 SKUs and
                // receiving 2 logs an error but still posts the 2-entry map.
                val expectedSkuDetailsCount = productQuery.skus.size
                when {
                    skuDetailsList == null -> {
                        skuDetailsMap.postValue(emptyMap())
                        AppLogger.error("onSkuDetailsResponse: Expected $expectedSkuDetailsCount, Found null SkuDetails. " + "Check to see if the SKUs you requested are correctly published " + "in the Google Play Console.")
                    }
                    else -> {
                        // toMap keeps the last entry when two details share a SKU, so duplicates
                        // shrink the count compared against expectedSkuDetailsCount.
                        val skuDetails = skuDetailsList.map {
                            it.sku to SkuDetailsInfo(
                                it
                            )
                        }.toMap()
                        val skuDetailsCount = skuDetails.size
                        if (skuDetailsCount == expectedSkuDetailsCount) {
                            AppLogger.info("onSkuDetailsResponse: Found $skuDetailsCount SkuDetails")
                        } else {
                            AppLogger.error("onSkuDetailsResponse: Expected $expectedSkuDetailsCount, Found $skuDetailsCount SkuDetails. " + "Check to see if the SKUs you requested are correctly published " + "in the Google Play Console.")
                        }
                        skuDetailsMap.postValue(skuDetails)
                    }
                }
            }
            // This group and the next do the same work apart from the log level: each posts a
            // BillingError built from the result's code and message.
            BillingResponseCode.FEATURE_NOT_SUPPORTED, BillingResponseCode.USER_CANCELED,
            BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.ITEM_NOT_OWNED -> {
                AppLogger.wtf("onSkuDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
                billingResultLiveData.postValue(BillingManager.BillingError(billingResult.responseCode, billingResult.debugMessage))
            }
            BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.ERROR -> {
                AppLogger.error("onSkuDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
                billingResultLiveData.postValue(BillingManager.BillingError(billingResult.responseCode, billingResult.debugMessage))
            }
        }
    }

    /**
     * Once connected with the BillingClient,
     * do things that require the BillingClient.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        AppLogger.debug("onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
        when (billingResult.responseCode) {
            // querySkuDetails only schedules the asynchronous request, whose result arrives in
            // onSkuDetailsResponse; queryPurchases gets its result synchronously and processes it
            // before returning.
            BillingResponseCode.OK -> {
                // The billing client is ready.
                querySkuDetails()
                queryPurchases()
            }
            else -> billingResultLiveData.postValue(BillingManager.BillingError(billingResult.responseCode, billingResult.debugMessage))
        }
    }

    override fun onBillingServiceDisconnected() {
        AppLogger.debug("onBillingServiceDisconnected")
    }

    /**
     * Called by the [BillingClient] when a consumption has finished; refreshes SKU details and purchases.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        AppLogger.debug("onConsumeResponse: $responseCode $debugMessage")
        if (responseCode == BillingResponseCode.OK) {
            // do nothing here
        } else {
            AppLogger.wtf("Error consuming SKU: $responseCode, $debugMessage")
        }

        // Both refreshes run after a failed consumption as well as a successful one, so
        // skuDetailsMap and both purchase LiveData fields are posted again either way.
        querySkuDetails()
        queryPurchases()
    }

    /**
     * Launch billing flow for an acquisition.
     *
     * Returns result code of [BillingResponseCode].
     */
    fun launchBillingFlow(activity: Activity, sku: String, block: ((BillingFlowParams.Builder) -> Unit)? = null): Int {
        val billingClient = billingClient
        if (!billingClient.isReady) {
            AppLogger.error("launchBillingFlow: BillingClient is not ready")
        }
        // postValue sets the value later on the main thread, so a call made right after the SKU
        // response may still find this null and throw.
        val skuDetailsMap = skuDetailsMap.value ?: throw IllegalArgumentException("SKUDetails not loaded yet. Should never happen")
        // The SKU must be one returned by the last OK SKU query; any other SKU throws here before
        // the flow is launched.
        val skuDetails = skuDetailsMap[sku] ?: throw IllegalArgumentException("I don't have SkuDetails for SKU $sku")
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(SkuDetails(skuDetails.originalJson))
        // The caller's block runs after the SKU details are set and before build(), so it can add
        // further flow options on the same builder.
        block?.invoke(params)
        val billingResult = this.billingClient.launchBillingFlow(activity, params.build())
        val resultCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        AppLogger.debug("launchBillingFlow: BillingResponse $resultCode $debugMessage")
        // Only the result of launching the flow is returned; the purchase outcome arrives later in
        // onPurchasesUpdated.
        return resultCode
    }

    /**
     * Consumes the purchase of the given sku. The result is delivered to [onConsumeResponse].
     */
    override fun consumePurchase(activity: Activity, sku: String): Int {
        // findPurchaseTokenForSku throws IllegalArgumentException when no verified purchase
        // matches the SKU, so consumeAsync is not called in that case.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(findPurchaseTokenForSku(sku))
            .build()
        billingClient.consumeAsync(consumeParams, this)
        return 0
    }

    /**
     * Finds purchase token for the purchase belonging to the sku.
     */
    fun findPurchaseTokenForSku(sku: String): String = verifiedPurchases.value?.firstOrNull { it.productId == sku }?.purchaseToken ?: throw IllegalArgumentException("Unable to find purchase token for purchase of `$sku`")

    /**
     * Verifies that the purchases were signed correctly for this developer's public key,
     * publishes the verified ones and acknowledges those not acknowledged yet.
     */
    fun processPurchases(purchases: List<Purchase>?) {
        // A null purchase list is treated as empty, and the empty result is still posted to both
        // LiveData fields.
        AppLogger.debug("processPurchases: processing ${purchases?.size ?: 0} purchase(s)")
        (purchases ?: emptyList()).filter { purchase ->
            val signedData = purchase.originalJson
            val signature = purchase.signature
            // A purchase missing its JSON, its signature, or the configured key is rejected
            // without attempting verification.
            if (signedData.isNullOrEmpty() || base64EncodedPublicKey.isNullOrEmpty() || signature.isNullOrEmpty()) {
                AppLogger.warn("Purchase verification failed: missing data.")
                AppLogger.wtf("Invalid purchase: %s", purchase.originalJson)
                return@filter false
            }
            // The key is decoded again for each purchase. If it cannot be decoded,
            // generatePublicKey throws and the whole call ends before anything is posted or
            // acknowledged.
            val key: PublicKey = generatePublicKey(base64EncodedPublicKey)
            return@filter verify(key, signedData, signature).also { verified ->
                when {
                    verified -> {
                        // do nothing
                    }
                    else -> AppLogger.wtf("Invalid purchase: %s", purchase.originalJson)
                }
            }
        }.map(::PurchaseInfo).also { purchaseInfoList ->
            AppLogger.debug("processPurchases: ${purchaseInfoList.size} purchase(s) verified")
            // Both fields receive the same list of verified purchases, wrapped as PurchaseInfo.
            purchasesLiveData.postValue(purchaseInfoList)
            verifiedPurchases.postValue(purchaseInfoList)
        }.forEach { purchase ->
            with(purchase as PurchaseInfo) {
                // Only purchases that are not yet acknowledged trigger a request, so processing
                // the same purchase again does not acknowledge it a second time.
                if (this.purchase.isAcknowledged.not()) acknowledge(this.purchaseToken)
            }
        }
    }

    /**
     * Query Google Play Billing for existing purchases and process the result.
     */
    fun queryPurchases() {
        val billingClient = billingClient
        if (!billingClient.isReady) {
            AppLogger.error("queryPurchases: BillingClient is not ready")
        }
        // Only purchases of productQuery.productType are returned.
        val result = this.billingClient.queryPurchases(productQuery.productType)

        // The code and debug message are logged before branching, so non-OK results appear in the
        // log as well as in billingResultLiveData.
        AppLogger.debug("queryPurchases: result = %d/%s", result.billingResult.responseCode, result.billingResult.debugMessage)

        // Process the new list of purchases
        if (result.billingResult.responseCode == BillingResponseCode.OK) {
            // A null list on an OK result is processed as empty, which clears the published
            // purchases.
            result.purchasesList?.let(::processPurchases) ?: run {
                AppLogger.info("queryPurchases: null purchase list")
                processPurchases(null)
            }
        } else {
            // On failure, the purchase LiveData fields keep their previous values and only the
            // error is posted.
            billingResultLiveData.postValue(BillingManager.BillingError(result.billingResult.responseCode, result.billingResult.debugMessage))
        }
    }

    /**
     * Acknowledge a purchase.
     */
    private fun acknowledge(purchaseToken: String) {
        AppLogger.debug("acknowledgePurchase")
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        // The acknowledgement runs asynchronously, and its result goes to
        // PurchaseAcknowledger.INSTANCE rather than to this class.
        billingClient.acknowledgePurchase(params, PurchaseAcknowledger.INSTANCE)
    }

    /**
     * Query Google Play Billing for SKU details.
     *
     * The result will be provided in [onSkuDetailsResponse] method.
     */
    fun querySkuDetails() {
        AppLogger.debug("querySkuDetails")
        // The same productType restricts both this SKU query and queryPurchases, so a single
        // instance handles only one product type.
        val skuType = productQuery.productType
        // Gms requires sku type
        val skus = ArrayList(productQuery.skus)

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skus)
            .setType(skuType)
            .build()
        AppLogger.info("querySkuDetailsAsync")
        // Passing this routes the answer to onSkuDetailsResponse, which fills skuDetailsMap.
        billingClient.querySkuDetailsAsync(params, this)
    }

    /**
     * Security-critical method to get a [PublicKey] from an encoded key. Uses a default key type.
     *
     * @param rsaKey the encoded public key read from base64.
     *
     * @return the decoded [PublicKey].
     */
    @Throws(IOException::class)
    private fun generatePublicKey(rsaKey: String): PublicKey {
        // The key string must be Base64 of an X.509 SubjectPublicKeyInfo holding an RSA key.
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        try {
            val decodedKey: ByteArray = Base64.decode(rsaKey, Base64.DEFAULT)
            val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
            val x509EncodedKeySpec: X509EncodedKeySpec = X509EncodedKeySpec(decodedKey)
            return keyFactory.generatePublic(x509EncodedKeySpec)!!
        } catch (e: NoSuchAlgorithmException) {
            // A missing RSA algorithm is wrapped in an unchecked RuntimeException instead of being
            // reported as a key problem.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val message = "Invalid key specification: $e"
            AppLogger.warn(message)
            // An undecodable key becomes an IOException, which propagates through the filter in
            // processPurchases.
            throw IOException(message)
        }
    }

    /**
     * Verifies that the data was signed with the given signature
     * @param publicKey the public key corresponding to the private key
     *            that (supposedly) signed the data.
     * @param signedData the data which is signed
     * @param signature the signature for the data, signed with the private key
     * @return true if signature is a valid signature of signedData
     */
    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        // Every failure except a missing algorithm returns false, so a bad signature excludes just
        // that one purchase.
        try {
            val signatureBytes: ByteArray = try {
                Base64.decode(signature, Base64.DEFAULT)
            } catch (eIAE: IllegalArgumentException) {
                AppLogger.warn("Base64 decoding failed.")
                return false
            }
            @SuppressLint("GetInstance") val sig: Signature = Signature.getInstance("SHA1withRSA")
            sig.initVerify(publicKey)
            // The signature is checked over the UTF-8 bytes of the purchase JSON, so the string
            // must be exactly the one that was signed; any change to it fails verification.
            sig.update(signedData.toByteArray(Charsets.UTF_8))
            if (sig.verify(signatureBytes)) {
                return true
                // valid
            } else {
                AppLogger.warn("Signature verification failed...")
                return false
                // invalid
            }
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            // A key that cannot initialise the verifier counts as a failed verification rather
            // than raising an error.
            AppLogger.warn("Invalid key specification.")
            return false
        } catch (e: SignatureException) {
            AppLogger.warn("Signature exception.")
            return false
        }
    }
}
