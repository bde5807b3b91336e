/*
 * Builds the SubscribeCore subclass for a tier with the caller's Context. NONE, or any other value
 * without a case, falls to default and yields a bronze instance.
 */
package com.dalrelio.coloringbynumbersmandala.subscribe;

import android.content.Context;

public class SubscribeFactory {
    public static SubscribeCore getSubscribe(SubscribeType type, Context context) {
        switch (type) {
            case BRONZE:
                return new SubscribeBronze(context);
            case SILVER:
                return new SubscribeSilver(context);
            case GOLD:
                return new SubscribeGold(context);
            default:
                return new SubscribeBronze(context);
        }
    }
}
