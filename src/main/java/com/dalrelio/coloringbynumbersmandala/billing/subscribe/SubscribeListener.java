/*
 * Callback for tier purchases and for the ownership check made once billing initializes.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe;

public interface SubscribeListener {

	void onSubscribedCallback(SubscribeType subscribeType);

	void checkSubscribedOnInitialized(boolean isSubscribed, SubscribeType subscribeType, String subscribeTag);

}
