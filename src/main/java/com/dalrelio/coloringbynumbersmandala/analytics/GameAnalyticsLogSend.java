/*
 * Sends painting progress as GameAnalytics design events and purchases as business events, and
 * tags events with a subscriber or non-subscriber custom dimension. init sets up logging, the two
 * allowed dimension values and a fixed build string, then initializes with a game key and secret
 * read from string resources, and returns this for chaining. setSubscriptionState then picks the
 * dimension; the remaining interface methods have empty bodies.
 */
package com.dalrelio.coloringbynumbersmandala.analytics;

import android.app.Activity;

import com.gameanalytics.sdk.GameAnalytics;
import com.dalrelio.coloringbynumbersmandala.R;

public class GameAnalyticsLogSend implements ILogSend {

    @Override
    public void onAdLoaded(String type, String adNetwork) {
    }

    @Override
    public void onAdFailedToLoad(String errorCode, String type, String adNetwork) {
    }

    @Override
    public void purchaseEvent(float amountDollar, int amountCent, int quantity, String eventType, String itemType, String screenName) {
        // Only the cent amount is passed, with USD fixed, and eventType, itemType and screenName
        // fill the remaining arguments in that order.
        GameAnalytics.addBusinessEventWithCurrency("USD", amountCent, eventType, itemType, screenName);
    }

    @Override
    public void onAdOpened(String type, String adNetwork) {
    }

    @Override
    public void onAdClicked(String type, String adNetwork) {
    }

    @Override
    public void appInstall() {

    }

    @Override
    public void appOpen() {

    }

    public GameAnalyticsLogSend init(Activity activity) {

        GameAnalytics.setEnabledInfoLog(false);
        GameAnalytics.setEnabledVerboseLog(true);

        // Declares the dimension values that setSubscriptionState sets later; these calls run
        // before initializeWithGameKey below.
        GameAnalytics.configureAvailableCustomDimensions01("Subscribers");
        GameAnalytics.configureAvailableCustomDimensions02("Non-subscribers");
        GameAnalytics.configureBuild("2.9.0.0");

        GameAnalytics.initializeWithGameKey(activity, activity.getString(R.string.game_analytics_game_key),
                activity.getString(R.string.game_analytics_secret_key));

        return this;
    }

    public void setSubscriptionState(boolean isSubscribed) {
        // One dimension holds a value at a time: subscribers set 01 and clear 02, and
        // non-subscribers do the reverse.
        if (isSubscribed) {
            GameAnalytics.setCustomDimension01("Subscribers");
            GameAnalytics.setCustomDimension02(null);
        } else {
            GameAnalytics.setCustomDimension01(null);
            GameAnalytics.setCustomDimension02("Non-subscribers");
        }
    }

    @Override
    public void startColoringPicture(String name, float percentOfProgress) {
        // The event id joins a prefix, the name and the progress with colons, and the progress is
        // also the event value. Example: name "rose" at 0.5f gives the id
        // "painting_started:rose:0.5" with value 0.5.
        GameAnalytics.addDesignEventWithEventId("painting_started:" + name + ":" + percentOfProgress, percentOfProgress);
    }

    @Override
    public void startColoringSession(String name, float percentOfProgress) {
        // Session starts use the painting_unlocked prefix with the same id layout.
        GameAnalytics.addDesignEventWithEventId("painting_unlocked:" + name + ":" + percentOfProgress, percentOfProgress);
    }

    @Override
    public void finishColoringSession(String picName, String tag, float percentOfProgress, int savedImagesCount) {
        GameAnalytics.addDesignEventWithEventId("painting_finished:" + picName + ":" + percentOfProgress, percentOfProgress);
    }

    @Override
    public void consumeUsed(String consumeType, String picName) {
    }

    @Override
    public void subscribedButtonClick(String category) {
    }

    @Override
    public void subscribedSuccess(String category) {
    }

    @Override
    public void consumeBuy(String consumeType, String picName) {

    }

    @Override
    public void sendFirstLevel(String name) {

    }

    @Override
    public void sendFirstLevelFinish(String name) {

    }

    @Override
    public void imageClick(String name) {

    }

    @Override
    public void promoClick(String packageName) {

    }

    @Override
    public void rate(String source) {

    }

    @Override
    public void share(String source) {

    }

    @Override
    public void shareImage(String imageName) {

    }

    @Override
    public void firstColorInPalette(String picName, int colorGroupNumber) {

    }
}
