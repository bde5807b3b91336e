/*
 * Gold tier of SubscribeCore: supplies the core's billing callback, the gold monthly product id
 * from string resources, and the GOLD type reported to the subscribe listener.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalrelio.coloringbynumbersmandala.R;

public class SubscribeGold extends SubscribeCore {

	SubscribeGold(Context context) {
		super(context);
	}

	@Override
	protected BillingProcessor.IBillingHandler getListener() {
		return new BillingListener();
	}

	@Override
	protected String getSubscribeTag() {
		return context.getString(R.string.subscribe_golden_1month_id);
	}

	@Override
	protected SubscribeType getSubscribeType() {
		return SubscribeType.GOLD;
	}
}
