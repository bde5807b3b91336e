/*
 * Silver tier of SubscribeCore: it reports SILVER, gives the billing processor a new
 * BillingListener, and takes its product id from a string resource, so purchase and ownership
 * checks match this tier only.
 */
package com.dalrelio.coloringbynumbersmandala.subscribe;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalrelio.coloringbynumbersmandala.R;

public class SubscribeSilver extends SubscribeCore {

    SubscribeSilver(Context context) {
        super(context);
    }

    @Override
    protected SubscribeType getSubscribeType() {
        return SubscribeType.SILVER;
    }

    @Override
    protected BillingProcessor.IBillingHandler getListener() {
        return new BillingListener();
    }

    @Override
    protected String getSubscribeTag() {
        return context.getString(R.string.subscribe_silver_1month_id);
    }
}
