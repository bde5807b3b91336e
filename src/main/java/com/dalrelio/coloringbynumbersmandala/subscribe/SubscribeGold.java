/*
 * Gold tier of SubscribeCore: it reports GOLD, gives the billing processor a new BillingListener,
 * and takes its product id from a string resource, so purchase and ownership checks match the gold
 * product.
 */
package com.dalrelio.coloringbynumbersmandala.subscribe;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalrelio.coloringbynumbersmandala.R;

public class SubscribeGold extends SubscribeCore {

    SubscribeGold(Context context) {
        super(context);
    }

    @Override
    protected SubscribeType getSubscribeType() {
        return SubscribeType.GOLD;
    }

    @Override
    protected BillingProcessor.IBillingHandler getListener() {
        return new BillingListener();
    }

    @Override
    protected String getSubscribeTag() {
        return context.getString(R.string.subscribe_golden_1month_id);
    }
}
