// Stand-in for Google Play Billing 4.x (com.android.billingclient:billing): the store is not here.
// It connects, returns details for the SKUs of its own small product list, and answers unpaid:
// no purchases, and a billing flow ends cancelled. Only a test's own call to recordPurchase
// puts a purchase on the account.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;

        private BillingResponseCode() {}
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
        public static final String INAPP = "inapp";

        private SkuType() {}
    }

    /** The store's product list: SKU, type and weekly or monthly price. */
    private static final Map<String, SkuDetails> PRODUCTS = new LinkedHashMap<>();

    static {
        product("bronze_week", "$0.99");
        product("silver_week", "$1.49");
        product("gold_week", "$1.99");
        product("bronze_month", "$1.99");
        product("silver_month", "$2.99");
        product("gold_month", "$2.99");
    }

    private static void product(String sku, String price) {
        PRODUCTS.put(sku, new SkuDetails(sku, SkuType.SUBS, price));
    }

    /** The purchases of this device's account. Empty unless a test records one. */
    private static final List<Purchase> PURCHASES = Collections.synchronizedList(new ArrayList<>());

    /** For tests only: puts a paid purchase of sku on the account. */
    public static void recordPurchase(String sku) {
        PURCHASES.add(new Purchase(sku, PRODUCTS.get(sku).getType(), "token-" + sku));
    }

    /** For tests only: empties the account. */
    public static void clearPurchases() {
        PURCHASES.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always ends OK on the main looper and onBillingServiceDisconnected is never
        // called, while the library reports a failed or lost connection through these callbacks.
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers even before setup has finished, where the library reports SERVICE_DISCONNECTED.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails product = PRODUCTS.get(sku);
            if (product != null && product.getType().equals(params.getSkuType())) {
                details.add(product);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** Shows no store: the user leaves the flow without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (PURCHASES) {
            for (Purchase purchase : PURCHASES) {
                if (purchase.getType().equals(skuType)) {
                    owned.add(purchase);
                }
            }
        }
        return owned;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases(), where the library's
         * build() throws IllegalArgumentException; here a missing listener fails only when
         * launchBillingFlow's posted callback runs.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
