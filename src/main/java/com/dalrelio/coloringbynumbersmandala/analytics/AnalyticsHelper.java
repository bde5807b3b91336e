/*
 * Turns subscription actions into calls on a given ILogSend: a button click becomes a category
 * string, and a completed subscription becomes a purchase event priced by the subscription type.
 */
package com.dalrelio.coloringbynumbersmandala.analytics;

import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeType;

public class AnalyticsHelper {

    public static void onSubscribedButtonClicked(ILogSend logSend, Boolean isUpdate, SubscribeType subscribeType) {
        String category = null;

        // Only the three week types set a category; any other value leaves it null and nothing is
        // logged. Example: GOLD_WEEK with isUpdate true gives "Update_To_Gold", which the Flurry
        // sender logs as "Update_To_Gold_Subscribe_Click".
        switch (subscribeType) {
            case BRONZE_WEEK:
                if (isUpdate) {
                    category = "Update_To_Bronze";
                } else {
                    category = "Bronze";
                }
                break;
            case SILVER_WEEK:
                if (isUpdate) {
                    category = "Update_To_Silver";
                } else {
                    category = "Silver";
                }
                break;
            case GOLD_WEEK:
                if (isUpdate) {
                    category = "Update_To_Gold";
                } else {
                    category = "Gold";
                }
                break;
        }

        if (category != null) {
            logSend.subscribedButtonClick(category);
        }
    }

    public static void onSubscribedComplete(ILogSend logSend, SubscribeType subscribeType, String screenName) {
        // A subscription always counts as quantity 1, and the screen name travels in the
        // last slot.
        logSend.purchaseEvent(subscribeType.getAmountDollar(), subscribeType.getAmountCent(), 1, "subscription", subscribeType.getItemTypeName(), screenName);
    }

}
