/*
 * Stand-in for Play Billing's ConsumeResponseListener (com.android.billingclient:billing 3.x): told
 * when a consumption has finished.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
