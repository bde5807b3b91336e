/*
 * Wraps one BillingProcessor for a single subscription product. Subclasses supply the product id,
 * the tier type and the handler. A caller gets an instance from SubscribeFactory and calls init
 * before any other method. It then subscribes or updates, passes activity results to handelResult
 * and calls release when done. The inner BillingListener reads the outer bp and subscribeListener
 * and reports to the listener only for this instance's product id.
 */
package com.dalrelio.coloringbynumbersmandala.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public abstract class SubscribeCore {
    protected Context context;
    private BillingProcessor bp;
    private SubscribeListener  subscribeListener;

    SubscribeCore(Context context) {
        this.context = context;
    }

    abstract protected String getSubscribeTag();

    abstract protected SubscribeType getSubscribeType();

    abstract protected BillingProcessor.IBillingHandler getListener();

    /**
     * The listener is stored before the processor is built, because the handler from getListener()
     * reads it in its callbacks.
     */
    public void init(String licenseKey, SubscribeListener subscribeListener) {
        this.subscribeListener = subscribeListener;
        bp = new BillingProcessor(context, licenseKey, getListener());
    }

    public void release() {
        if (bp != null) {
            bp.release();
        }
    }

    public void subscribe(Activity activity) {
        if (bp != null) {
            bp.subscribe(activity, getSubscribeTag());
        }
    }

    /**
     * When the store cannot update subscriptions, nothing happens and no callback follows. It
     * requires init to have run.
     */
    public void updateSubscribe(Activity activity, String oldSubscribeId) {
        if (bp.isSubscriptionUpdateSupported()) {
            bp.updateSubscription(activity, oldSubscribeId, getSubscribeTag());
        }

    }

    /**
     * Returns the processor's verdict on whether it consumed this activity result.
     */
    public boolean handelResult(int requestCode, int resultCode, Intent data) {
        return bp.handleActivityResult(requestCode, resultCode, data);
    }

    protected class BillingListener implements BillingProcessor.IBillingHandler {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            // A purchase of another tier's product is ignored, e.g. a silver purchase seen by a
            // bronze instance.
            if(productId.equals(getSubscribeTag()) && subscribeListener != null) {
                subscribeListener.onSubscribedCallback(getSubscribeType());
            }
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }

        @Override
        public void onBillingInitialized() {
            // If loading owned purchases fails, the listener hears nothing about the current
            // state.
            if(bp.loadOwnedPurchasesFromGoogle() && subscribeListener != null) {
                boolean isSubscribed = bp.isSubscribed(getSubscribeTag());

                subscribeListener.checkSubscribedOnInitialized(isSubscribed, getSubscribeType(), getSubscribeTag());
            }
        }
    }
}
