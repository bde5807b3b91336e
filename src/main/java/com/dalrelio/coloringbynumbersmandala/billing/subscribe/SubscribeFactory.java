/*
 * Maps a subscription type to its tier class; any other type, such as NONE, falls through to a
 * bronze instance.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe;

import android.content.Context;

public class SubscribeFactory {

	public static SubscribeCore getSubscribe(SubscribeType subscribeType, Context context){
		switch (subscribeType){
			case BRONZE:
				return new SubscribeBronze(context);
			case SILVER:
				return new SubscribeSilver(context);
			case GOLD:
				return new SubscribeGold(context);
		}
		return new SubscribeBronze(context);
	}

}
