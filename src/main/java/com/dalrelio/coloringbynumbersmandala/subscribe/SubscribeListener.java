/*
 * What SubscribeCore reports: a matching purchase, and the ownership check once billing starts.
 */
package com.dalrelio.coloringbynumbersmandala.subscribe;

public interface SubscribeListener {
    void onSubscribedCallback(SubscribeType type);
    void checkSubscribedOnInitialized(boolean isSubscribed, SubscribeType type, String currentSubscribeId);
}
