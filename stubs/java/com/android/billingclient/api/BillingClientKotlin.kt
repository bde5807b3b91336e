// Stand-in for billing-ktx's queryPurchasesAsync (see BillingClient.java): the purchases of the
// stand-in store's account.
package com.android.billingclient.api

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

/**
 * Answers OK even when not connected, unlike the library, which reports SERVICE_DISCONNECTED.
 */
suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK), ownedPurchases(skuType))
