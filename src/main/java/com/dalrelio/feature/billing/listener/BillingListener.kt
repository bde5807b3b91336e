/*
 * Declares three callbacks, for purchase success, subscription success and a subscribe click, each
 * passing the affected SKU id or ids.
 */
package com.dalrelio.feature.billing.listener

interface BillingListener {
	fun onPurchasesSuccess(onInitialize: Boolean = false, skuId: List<String>)
	fun onSubscribedSuccess(onInitialize: Boolean = false, skuId: String)
	fun subscribeClickedResponse(isSubscribedToUpdate: Boolean, skuId: String)
}
