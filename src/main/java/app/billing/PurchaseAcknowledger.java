/*
 * A single shared listener that takes the billing library's acknowledge-purchase result and writes
 * its response code and debug message to the debug log, with no other action.
 */
package app.billing;

import app.common.AppLogger;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * Logs the result of acknowledging a purchase.
 */
public final class PurchaseAcknowledger implements AcknowledgePurchaseResponseListener {

    public static final PurchaseAcknowledger INSTANCE = new PurchaseAcknowledger();

    /**
     * @param billingResult the billing result
     */
    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Throws if the library hands back a null debug message, so nothing is logged in that
        // case.
        Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
        AppLogger.debug("acknowledgePurchase: " + responseCode + ' ' + debugMessage);
    }
}
