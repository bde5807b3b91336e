/*
 * Bronze tier of SubscribeCore: supplies the core's own billing callback, the bronze product id
 * read from string resources, and the BRONZE type that callbacks report to the listener.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalrelio.coloringbynumbersmandala.R;

public class SubscribeBronze extends SubscribeCore {

	SubscribeBronze(Context context) {
		super(context);
	}

	@Override
	protected BillingProcessor.IBillingHandler getListener() {
		return new BillingListener();
	}

	@Override
	protected String getSubscribeTag() {
		return context.getString(R.string.subscribe_bronze_no_ads_1month_id);
	}

	@Override
	protected SubscribeType getSubscribeType() {
		return SubscribeType.BRONZE;
	}

}
