// Stand-in for the Play billing library (a billing service, not served here): only what GoogleBillingUtil calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
