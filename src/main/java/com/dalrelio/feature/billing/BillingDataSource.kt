/*
 * Builds one Play Billing client per instance and connects it at construction. Failed or dropped
 * connections are retried on the main thread with a doubling delay. Each successful setup launches
 * a coroutine that caches subscription SkuDetails and re-reads owned subscriptions. Purchases from
 * a completed billing flow, from that refresh, or from ON_START all pass through
 * processPurchaseList, which re-queries the store to decide which listener callbacks fire.
 * launchBillingFlow needs the SkuDetails cache to be filled first, so it only works after a
 * successful setup.
 */
package com.dalrelio.feature.billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.dalrelio.feature.billing.constant.SkuType
import com.dalrelio.feature.billing.listener.BillingListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

/**
 * Wraps the Google Play Billing client: connects to the Play Store, caches subscription SKU details
 * and reports owned purchases to the [BillingListener].
 */
class BillingDataSource(
    application: Application,
    private val defaultScope: CoroutineScope,
    knownSubscriptionSKUs: Array<String>?
    ) : PurchasesUpdatedListener, BillingClientStateListener, LifecycleObserver {

    /**
     * Copied from the constructor array in init; it is empty when the array is null, and then no
     * SkuDetails are ever queried.
     */
    private val knownSubscriptionSKUs: List<String>
    /**
     * Read only when results arrive, so callbacks produced while it is null are dropped without
     * notice.
     */
    var billingListener: BillingListener? = null

    /**
     * Initialize a new instance of the Google Play Billing Library.
     */
    internal val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * SKU details by SKU; skuDetails is required to initiate the subscription.
     */
    private val skuDetailsMap: MutableMap<String, SkuDetails> = HashMap()

    /** Delay before the next reconnection attempt. */
    private var reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS

    companion object {

        private const val RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L
        /**
         * Caps the doubling delay at 900000 ms. Starting from 1000 ms, the waits run 1, 2, 4 … 512
         * seconds, then stay at 900 seconds, because 1024000 exceeds the cap.
         */
        private const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L // 15 minutes
        /**
         * Lives in the companion, so every instance posts its retries to the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())
        @Volatile
        private var sInstance: BillingDataSource? = null

        @JvmStatic
        fun getInstance(
            application: Application,
            defaultScope: CoroutineScope,
            knownSubscriptionSKUs: Array<String>?
        ): BillingDataSource =
            sInstance ?: synchronized(this) {
                // The second null check inside the lock stops two threads from both constructing
                // an instance. Once an instance exists, the arguments of later calls are ignored.
                sInstance ?: BillingDataSource(application, defaultScope, knownSubscriptionSKUs).also { sInstance = it }
            }
    }

    /**
     * Start a connection to the Google Play Store.
     */
    init {
        // Set before startConnection, so the list is ready when onBillingSetupFinished runs.
        this.knownSubscriptionSKUs = knownSubscriptionSKUs?.toList() ?: arrayListOf()
        // Start a connection to Google Billing
        billingClient.startConnection(this)
    }

    /**
     * Results from starting a connection to the Google Play Billing Library are received here.
     *
     * This function is either called on subscription or reconnection after a disconnection.
     * Retry logic is implemented on disconnection.
     * Query for both SKU Details and user purchases in this function.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. Reset the reconnection timer.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
            // querySkuDetails only starts an asynchronous request, so refreshPurchases can finish
            // before the SkuDetails cache is filled.
            defaultScope.launch {
                querySkuDetails()
                refreshPurchases()
            }
        } else {
            // Each failed setup schedules another startConnection and doubles the next delay; the
            // delay resets to one second only after an OK setup.
            retryBillingServiceConnectionWithExponentialBackoff()
        }
    }

    /**
     * Retry-logic handler for the Google Play Billing Library startConnection function.
     *
     * If the client has lost connection, it reconnects with a growing delay.
     */
    override fun onBillingServiceDisconnected() {
        retryBillingServiceConnectionWithExponentialBackoff()
    }

    /**
     * Called by the billing library when purchases are updated.
     * Successful purchases are processed here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Non-OK results, including a cancelled flow, are ignored. Passing null marks these
        // purchases as not coming from a refresh.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchaseList(purchases, null)
        }
    }

    /**
     * Query Google Play Billing for the details of the known subscription SKUs.
     */
    private fun querySkuDetails() {
        // With no known SKUs the cache stays empty, so launchBillingFlow returns early for every
        // SKU.
        if (knownSubscriptionSKUs.isNotEmpty()) {
            val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(knownSubscriptionSKUs)
            billingClient.querySkuDetailsAsync(params.build(), ::onSkuDetailsResponse)
        }
    }

    private fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (!skuDetailsList.isNullOrEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        // Keyed by SKU, so a repeated SKU in a later response replaces the earlier
                        // details.
                        skuDetailsMap[skuDetails.sku] = skuDetails
                    }
                }
            }
        }
    }

    private suspend fun refreshPurchases() {
        val purchasesResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
        if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Passing a non-null list is what makes isShouldUpgrade true downstream; the list's
            // contents are never read.
            processPurchaseList(purchasesResult.purchasesList, knownSubscriptionSKUs)
        }
    }

    private fun processPurchaseList(purchases: List<Purchase>?, existingSKUs: List<String>?) {
        // Pending or other non-PURCHASED states are skipped, and a purchase covering several SKUs
        // contributes each of them.
        val entitledSKUs = ArrayList<String>()
        purchases?.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                purchase.skus.forEach { sku ->
                    entitledSKUs.add(sku)
                }
            }
        }
        defaultScope.launch {
            val purchasesList = entitledSKUs
            // True only for calls from refreshPurchases, because onPurchasesUpdated passes null.
            val isShouldUpgrade = existingSKUs != null

            // Two more store queries, one for subscriptions and one for in-app items, each matched
            // against the SKUs entitled above.
            val existingSubsPurchases = getPurchases(purchasesList, BillingClient.SkuType.SUBS)
            val existingInAppPurchases = getPurchases(purchasesList, BillingClient.SkuType.INAPP)

            // Owned subscription among the entitled SKUs
            if (existingSubsPurchases.isNotEmpty()) {
                // A match requires at least one entitled SKU, so index 0 exists here. It is the
                // first entitled SKU from the purchase list.
                billingListener?.onSubscribedSuccess(isShouldUpgrade, purchasesList[0])
            }

            // Owned in-app purchase among the entitled SKUs
            if (existingInAppPurchases.isNotEmpty()) {
                // Receives every entitled SKU, subscriptions included.
                billingListener?.onPurchasesSuccess(isShouldUpgrade, purchasesList)
            }
        }
    }

    /**
     * Returns the purchases of skuType in PURCHASED state that share a SKU with skus. It returns
     * an empty list when the query is not OK or skus is empty.
     */
    private suspend fun getPurchases(skus: List<String>, skuType: String): List<Purchase>{
        val result = billingClient.queryPurchasesAsync(skuType)
        // Process the result
        val purchases = LinkedList<Purchase>()
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase in result.purchasesList) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }
                // A purchase is added once per matching pair. With skus ["a","b"] and a purchase
                // holding both, that purchase appears twice in the result.
                for(localSKU in skus) {
                    for (onlineSKU in purchase.skus)
                        if (onlineSKU == localSKU) {
                            purchases.add(purchase)
                        }
                }
            }
        }
        return purchases
    }

    /**
     * This is an exponential backoff retry.
     */
    private fun retryBillingServiceConnectionWithExponentialBackoff() {
        // The lambda captures the delay in effect now; the doubling on the next line only affects
        // the following retry.
        handler.postDelayed(
            { billingClient.startConnection(this@BillingDataSource) },
            reconnectMilliseconds
        )
        reconnectMilliseconds = minOf(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS)
    }

    /**
     * Launches the billing flow for [sku] if its details are cached.
     *
     * @param activity, the activity from which this function will be called
     * @param sku, the SKU that will be bought
     * @param upgradeSkusVarargs, held subscriptions that the new SKU replaces
     **/
    fun launchBillingFlow(
        activity: Activity?,
        skuType: SkuType,
        sku: String,
        vararg upgradeSkusVarargs: String
    ) {
        val skuDetails = getSkuDetails(sku)
        // Uncached details end the call silently, with no listener callback.
        if (skuDetails == null) {
          return
        }
        // Construct the billing flow params with the relevant SKUDetails.
        val flowParams = BillingFlowParams
            .newBuilder()
            .apply {
                setSkuDetails(skuDetails)
            }
        // Runs in a coroutine because getPurchases suspends on a store query.
        defaultScope.launch {
            // Replace a held subscription when upgrading or downgrading
            val heldSubscriptions = getPurchases(upgradeSkusVarargs.toList(), BillingClient.SkuType.SUBS)
            // Notified before the flow starts. The flag is true only when exactly one held
            // subscription matches upgradeSkusVarargs.
            billingListener?.subscribeClickedResponse(heldSubscriptions.size == 1, sku)
            // With zero or several matches, no replacement token is set, so the flow buys the SKU
            // as a new subscription.
            if (heldSubscriptions.size == 1) {
                flowParams.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(heldSubscriptions[0].purchaseToken)
                        .build()
                )
            }
            // Launch the billing flow
            if (activity != null) {
                // With a null activity the listener has still been told of the click, but no flow
                // is shown.
                billingClient.launchBillingFlow(activity, flowParams.build())
            }
        }
    }

    /**
     * Returns the cached SKU details for [sku], if any.
     */
    private fun getSkuDetails(sku: String): SkuDetails? = skuDetailsMap[sku]

    /**
     * Fetch price with currency symbol.
     */
    fun getPrice(sku: String): String? = getSkuDetails(sku)?.price

    /**
     * Runs only if this object has been added as an observer to a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun resume() {
        // When the client is not ready, the next successful setup performs the refresh instead.
        if (billingClient.isReady) {
            defaultScope.launch { refreshPurchases() }
        }
    }
}
