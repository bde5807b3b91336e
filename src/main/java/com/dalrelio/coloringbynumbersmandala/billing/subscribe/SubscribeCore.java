/*
 * Shared base for one subscription tier that wraps a BillingProcessor. Callers must call init
 * before subscribe, updateSubscribe or handelResult. Each subclass supplies the product id, the
 * type and the callback handler. The handler tells the SubscribeListener given to init about
 * purchases of this tier's product and, once billing is ready, whether the user already owns it.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public abstract class SubscribeCore {

	private BillingProcessor bp;
	private SubscribeListener subscribeListener;
	protected Context context;

	SubscribeCore(Context context) {
		this.context = context;
	}

	abstract protected BillingProcessor.IBillingHandler getListener();
	abstract protected String getSubscribeTag();
	abstract protected SubscribeType getSubscribeType();

	public void init(String publicKey, SubscribeListener subscribeListener) {
		this.subscribeListener = subscribeListener;
		bp = new BillingProcessor(context, publicKey, getListener());
	}

	public void release() {
		if (bp != null) {
			bp.release();
		}
	}

	// REGION CONTROL SUBSCRIBE
	public void subscribe(Activity activity) {
		if (bp != null) {
			bp.subscribe(activity, getSubscribeTag());
		}
	}

	public void updateSubscribe(Activity activity, String oldSubscribeId) {
		// Switches from oldSubscribeId to this tier's product, and does nothing when the store
		// reports that updates are unsupported.
		if (bp.isSubscriptionUpdateSupported()) {
			bp.updateSubscription(activity, oldSubscribeId, getSubscribeTag());
		}
	}

	/**
	 * Passes the purchase flow's activity result to the billing processor; true means the
	 * processor consumed it.
	 */
	public boolean handelResult(int requestCode, int resultCode, Intent data) {
		return bp.handleActivityResult(requestCode, resultCode, data);
	}
	// ENDREGION CONTROL SUBSCRIBE

	// REGION BILLING CALL BACK
	protected class BillingListener implements BillingProcessor.IBillingHandler {

		@Override
		public void onProductPurchased(String productId, TransactionDetails details) {
			// Purchases of other products are ignored, so several tiers can each hold a processor
			// and only the matching one reports.
			if (productId.equals(getSubscribeTag())) {
				if (subscribeListener != null) {
					subscribeListener.onSubscribedCallback(getSubscribeType());
				}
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
			// Owned purchases are refreshed from Google first; the subscription state is checked
			// and reported only if that refresh succeeds.
			if (bp.loadOwnedPurchasesFromGoogle()) {
				if (subscribeListener != null) {
					subscribeListener.checkSubscribedOnInitialized(bp.isSubscribed(getSubscribeTag()), getSubscribeType(), getSubscribeTag());
				}
			}
		}
	}
	// ENDREGION BILLING CALL BACK

}
