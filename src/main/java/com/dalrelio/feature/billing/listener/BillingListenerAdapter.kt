/*
 * Implements every BillingListener callback as a no-op, so an open subclass overrides only the
 * callbacks it needs.
 */
package com.dalrelio.feature.billing.listener

open class BillingListenerAdapter : BillingListener {
	/**
	 * Overrides cannot restate default values, so calls keep the interface's onInitialize = false
	 * default.
	 */
	override fun onPurchasesSuccess(onInitialize: Boolean, skuId: List<String>) {
	}

	override fun onSubscribedSuccess(onInitialize: Boolean, skuId: String) {
	}

	override fun subscribeClickedResponse(isSubscribedToUpdate: Boolean, skuId: String) {
	}
}
