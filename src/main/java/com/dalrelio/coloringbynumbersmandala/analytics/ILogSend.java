package com.dalrelio.coloringbynumbersmandala.analytics;

/**
 * One method per analytics event. Implementations may ignore any event. Analytics fans events out
 * to every registered implementation and adds once-only gating.
 */
public interface ILogSend {
    void appOpen();
    void appInstall();

    void startColoringPicture(String name, float ordinalNumber);
    void startColoringSession(String name, float ordinalNumber);
    void finishColoringSession(String fName, String name, float percentOfProgress, int colorUsed);

    void consumeUsed(String fromWhere, String reachDescription);
    void consumeBuy(String fromWhere, String reachDescription);
    void firstColorInPalette(String reachDescription, int usedColorsCount);

    void sendFirstLevel(String name);
    void sendFirstLevelFinish(String name);
    void imageClick(String name);

    void promoClick(String packageName);

    void rate(String rateDialogMessage);

    void share(String shareDialogMessage);

    void shareImage(String imageName);

    void subscribedSuccess(String category);
    void subscribedButtonClick(String category);

    /**
     * Both dollar and cent amounts are passed so each sender can report the unit its service
     * expects.
     */
    void purchaseEvent(float amountDollar, int amountCent, int quantity, String eventType, String itemType, String subscriptionId);

    /**
     * type and method describe the ad format and ad network, and every sender keys them that way.
     */
    void onAdLoaded(String type, String method);
    void onAdFailedToLoad(String errorCode, String type, String method);
    void onAdOpened(String type, String method);
    void onAdClicked(String type, String method);
}
