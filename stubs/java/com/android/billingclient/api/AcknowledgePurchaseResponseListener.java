/* Stand-in for Play Billing (com.android.billingclient), which is not on Maven Central: only the members the app calls. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
