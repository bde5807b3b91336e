/*
 * Forwards a subset of events to the AppsFlyer SDK, each as a named event with a parameter map
 * built per call; the other interface methods have empty bodies. App launches go through
 * trackAppLaunch with a label that tells install from open, while image shares, finished
 * paintings, ad views, ad clicks and purchases go through trackEvent, all with the Context given
 * to the constructor.
 */
package com.dalrelio.coloringbynumbersmandala.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLogSend implements ILogSend {

    private static final String TAG = "AppsFlyer_SDK";
    /**
     * Held for the object's lifetime and passed to every SDK call.
     */
    private Context context;

    public AppsFlyerLogSend(Context context) {
        this.context = context;
    }

    @Override
    public void appOpen() {
        // Both launch methods make the same call and differ only in the label, so
        // Analytics.appOpen(boolean) decides which one is sent.
        AppsFlyerLib.getInstance().trackAppLaunch(context, "app_open");
    }

    @Override
    public void appInstall() {
        AppsFlyerLib.getInstance().trackAppLaunch(context, "app_installed");
    }

    @Override
    public void startColoringPicture(String name, float percentOfProgress) { }

    @Override
    public void startColoringSession(String name, float percentOfProgress) { }

    @Override
    public void consumeUsed(String consumeType, String picName) { }

    @Override
    public void consumeBuy(String consumeType, String picName) { }

    @Override
    public void sendFirstLevel(String name) { }

    @Override
    public void sendFirstLevelFinish(String name) { }

    @Override
    public void shareImage(String imageName) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_description", imageName);
        AppsFlyerLib.getInstance().trackEvent(context, "af_share", eventValue);
    }

    @Override
    public void finishColoringSession(String picName, String tag, float percentOfProgress, int savedImagesCount) {
        Map<String, Object> eventValue = new HashMap<>();
        // picName goes into the description, and the tag goes into a separate parameter, so
        // the two are reported apart.
        eventValue.put("af_description", picName);
        // The progress float and the saved-image count go into the Object map as boxed numbers,
        // not as strings.
        eventValue.put("af_param_2", percentOfProgress);
        eventValue.put("af_param_3", tag);
        eventValue.put("af_quantity", savedImagesCount);
        AppsFlyerLib.getInstance().trackEvent(context, "af_painting_finished", eventValue);
    }

    @Override
    public void imageClick(String name) { }

    @Override
    public void promoClick(String packageName) { }

    @Override
    public void rate(String source) { }

    @Override
    public void share(String source) { }

    @Override
    public void subscribedSuccess(String category) { }

    @Override
    public void subscribedButtonClick(String category) { }

    @Override
    public void firstColorInPalette(String picName, int colorGroupNumber) { }

    @Override
    public void onAdLoaded(String type, String adNetwork) { }

    @Override
    public void onAdFailedToLoad(String errorCode, String type, String adNetwork) { }

    @Override
    public void onAdOpened(String type, String adNetwork) {
        Map<String, Object> eventValue = new HashMap<>();
        // Ad events put the format under af_adrev_ad_type and the network under af_param_2, with
        // the same layout in onAdOpened and onAdClicked.
        eventValue.put("af_adrev_ad_type", type);
        eventValue.put("af_param_2", adNetwork);
        AppsFlyerLib.getInstance().trackEvent(context, "af_ad_view", eventValue);
    }

    @Override
    public void onAdClicked(String type, String adNetwork) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_adrev_ad_type", type);
        eventValue.put("af_param_2", adNetwork);
        AppsFlyerLib.getInstance().trackEvent(context, "af_ad_click", eventValue);
    }

    @Override
    public void purchaseEvent(float amountDollar, int amountCent, int quantity, String eventType, String itemType, String screenName) {
        Map<String, Object> eventValue = new HashMap<>();
        // Revenue is the dollar amount with the currency fixed to USD, and the event name is
        // always af_subscribe, whatever eventType holds. Example: a subscription reported through
        // AnalyticsHelper sends its type's dollar amount, its item type name and quantity 1.
        eventValue.put("af_revenue", amountDollar);
        eventValue.put("af_currency", "USD");
        eventValue.put("af_content_type", itemType);
        eventValue.put("af_quantity", quantity);
        AppsFlyerLib.getInstance().trackEvent(context, "af_subscribe", eventValue);
    }
}
