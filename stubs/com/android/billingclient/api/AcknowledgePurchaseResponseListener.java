/*
 * Stand-in for the Google Play Billing Library's AcknowledgePurchaseResponseListener (see BillingClient).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
