/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener
 * (com.android.billingclient:billing 3.x): told when an acknowledgement has finished.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
