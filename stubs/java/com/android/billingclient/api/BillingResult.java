// Stand-in for Google Play Billing (see BillingClient.java): the answer code of a store call.
package com.android.billingclient.api;

/**
 * Only the response code is kept; the library's BillingResult also carries a debug message.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
