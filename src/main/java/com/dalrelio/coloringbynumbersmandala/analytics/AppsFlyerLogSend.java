package com.dalrelio.coloringbynumbersmandala.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards launches, image shares, finished sessions, ad views/clicks and purchases to AppsFlyer.
 * Every other event is accepted and dropped.
 */
public class AppsFlyerLogSend implements ILogSend {

    private static final String TAG = "AppsFlyer_SDK";
    private Context context;

    /**
     * The stored context is passed to every tracking call, so it must stay valid for as long as
     * this sender is used.
     */
    public AppsFlyerLogSend(Context context) {
        this.context = context;
    }

    @Override
    public void appOpen() {
        // Opens and installs both go through trackAppLaunch and differ only in the event name
        // passed.
        AppsFlyerLib.getInstance().trackAppLaunch(context, "app_open");
    }

    @Override
    public void appInstall() {
        AppsFlyerLib.getInstance().trackAppLaunch(context, "app_installed");
    }

    @Override
    public void startColoringPicture(String name, float ordinalNumber) { }

    @Override
    public void startColoringSession(String name, float ordinalNumber) { }

    @Override
    public void consumeUsed(String fromWhere, String reachDescription) { }

    @Override
    public void consumeBuy(String fromWhere, String reachDescription) { }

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
    public void finishColoringSession(String fName, String name, float percentOfProgress, int colorUsed) {
        Map<String, Object> eventValue = new HashMap<>();
        // fName goes into the description, and the other name goes into a separate parameter, so
        // the two are reported apart.
        eventValue.put("af_description", fName);
        eventValue.put("af_param_2", percentOfProgress);
        eventValue.put("af_param_3", name);
        eventValue.put("af_quantity", colorUsed);
        AppsFlyerLib.getInstance().trackEvent(context, "af_painting_finished", eventValue);
    }

    @Override
    public void imageClick(String name) { }

    @Override
    public void promoClick(String packageName) { }

    @Override
    public void rate(String rateDialogMessage) { }

    @Override
    public void share(String shareDialogMessage) { }

    @Override
    public void subscribedSuccess(String category) { }

    @Override
    public void subscribedButtonClick(String category) { }

    @Override
    public void firstColorInPalette(String reachDescription, int usedColorsCount) { }

    @Override
    public void onAdLoaded(String type, String method) { }

    @Override
    public void onAdFailedToLoad(String errorCode, String type, String method) { }

    @Override
    public void onAdOpened(String type, String method) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_adrev_ad_type", type);
        eventValue.put("af_param_2", method);
        AppsFlyerLib.getInstance().trackEvent(context, "af_ad_view", eventValue);
    }

    @Override
    public void onAdClicked(String type, String method) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_adrev_ad_type", type);
        eventValue.put("af_param_2", method);
        AppsFlyerLib.getInstance().trackEvent(context, "af_ad_click", eventValue);
    }

    @Override
    public void purchaseEvent(float amountDollar, int amountCent, int quantity, String eventType, String itemType, String subscriptionId) {
        Map<String, Object> eventValue = new HashMap<>();
        // Revenue comes from the dollar amount and is always tagged USD. The cent amount is what
        // GameAnalyticsLogSend reports instead.
        eventValue.put("af_revenue", amountDollar);
        eventValue.put("af_currency", "USD");
        eventValue.put("af_content_type", itemType);
        eventValue.put("af_quantity", quantity);
        AppsFlyerLib.getInstance().trackEvent(context, "af_subscribe", eventValue);
    }
}
