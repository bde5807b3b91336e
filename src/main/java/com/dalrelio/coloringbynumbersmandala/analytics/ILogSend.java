/*
 * Declares every event an analytics sender must accept. Analytics implements it to forward each
 * call to its registered senders, and the SDK-specific classes implement it and leave the events
 * they skip empty.
 */
package com.dalrelio.coloringbynumbersmandala.analytics;

public interface ILogSend {
    /**
     * Analytics' own overrides of these two have empty bodies; it calls one of them on each sender
     * from appOpen(boolean).
     */
    void appOpen();
    void appInstall();

    void startColoringPicture(String name, float percentOfProgress);
    void startColoringSession(String name, float percentOfProgress);
    void finishColoringSession(String picName, String tag, float percentOfProgress, int savedImagesCount);

    void consumeUsed(String consumeType, String picName);
    void consumeBuy(String consumeType, String picName);
    void firstColorInPalette(String picName, int colorGroupNumber);

    void sendFirstLevel(String name);
    void sendFirstLevelFinish(String name);
    void imageClick(String name);

    void promoClick(String packageName);

    void rate(String source);

    void share(String source);

    void shareImage(String imageName);

    void subscribedSuccess(String category);
    void subscribedButtonClick(String category);

    /**
     * Carries the price twice: the AppsFlyer sender reads amountDollar and the GameAnalytics
     * sender reads amountCent.
     */
    void purchaseEvent(float amountDollar, int amountCent, int quantity, String eventType, String itemType, String screenName);

    /**
     * type and adNetwork name the ad format and ad network, and every sender keys them that way.
     */
    void onAdLoaded(String type, String adNetwork);
    void onAdFailedToLoad(String errorCode, String type, String adNetwork);
    void onAdOpened(String type, String adNetwork);
    void onAdClicked(String type, String adNetwork);
}
