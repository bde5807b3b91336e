/*
 * Maps events to Flurry through FlurryAgent.logEvent, either as a plain event name or with a
 * String-to-String parameter map. Several event names are built from the argument, so each source
 * or category becomes its own event, while picture, consumable and ad events use fixed names and
 * carry their details as parameters. The class holds no state, and numbers are turned into strings
 * before they go into a map.
 */
package com.dalrelio.coloringbynumbersmandala.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLogSend implements ILogSend {

    private static final String LOG_TAG = FlurryLogSend.class.getSimpleName();

    @Override
    public void promoClick(String packageName) {
        Map<String, String> parameters = new HashMap<>();
        // The promoted package name is the only parameter.
        parameters.put("promo_app_name", packageName);
        FlurryAgent.logEvent("Selection_Promo_Click", parameters);
    }

    @Override
    public void subscribedSuccess(String category) {
        // The event name is the category plus a fixed suffix, e.g. "Gold" logs
        // "Gold_Subscribe_Success".
        FlurryAgent.logEvent(category + "_Subscribe_Success");
    }

    @Override
    public void appInstall() {
    }

    @Override
    public void appOpen() {
    }

    @Override
    public void subscribedButtonClick(String category) {
        // Pairs with the categories AnalyticsHelper builds: "Update_To_Silver" logs
        // "Update_To_Silver_Subscribe_Click".
        FlurryAgent.logEvent(category + "_Subscribe_Click");
    }

    @Override
    public void imageClick(String name) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category_picId", name);
        // The clicked name goes under category_picId, a different key from the picId used by the
        // share and first-picture events.
        FlurryAgent.logEvent("Category_Image_Click", parameters);
    }

    @Override
    public void rate(String source) {
        // The source becomes the event-name prefix, so different sources log as different
        // events.
        FlurryAgent.logEvent(source + "_Rate_Click");
    }

    @Override
    public void share(String source) {
        // Same pattern as rate, e.g. a source of "menu" logs "menu_Share_Click".
        FlurryAgent.logEvent(source + "_Share_Click");
    }

    @Override
    public void shareImage(String imageName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("picId", imageName);
        FlurryAgent.logEvent("Coloring_Share_Click", parameters);
    }

    @Override
    public void sendFirstLevel(String name) {
        // Uses the same picId key as the first-picture finish event, so the start and the finish
        // carry the picture under one key.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("picId", name);
        FlurryAgent.logEvent("Start_First_Picture", parameters);
    }

    @Override
    public void startColoringPicture(String name, float percentOfProgress) {
    }

    @Override
    public void sendFirstLevelFinish(String name) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("picId", name);
        FlurryAgent.logEvent("Finish_First_Picture", parameters);
    }

    @Override
    public void startColoringSession(String name, float percentOfProgress) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("pictureName", name);
        FlurryAgent.logEvent("START_COLORING_SESSION", parameters);
    }

    @Override
    public void finishColoringSession(String picName, String tag, float percentOfProgress, int savedImagesCount) {
        Map<String, String> parameters = new HashMap<>();
        // Start and finish sessions share the pictureName key; the finish event also carries the
        // progress.
        parameters.put("pictureName", picName);
        // The map takes Strings only, so the float is written with String.valueOf, e.g. 0.75f
        // becomes "0.75".
        parameters.put("percentOfProgress", String.valueOf(percentOfProgress));
        FlurryAgent.logEvent("FINISH_COLORING_SESSION", parameters);
    }

    @Override
    public void consumeUsed(String consumeType, String picName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("consumeType", consumeType);
        // picName is logged under the pictureName key, both here and in consumeBuy.
        parameters.put("pictureName", picName);

        FlurryAgent.logEvent("CONSUME_USED", parameters);
    }

    @Override
    public void consumeBuy(String consumeType, String picName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("consumeType", consumeType);
        parameters.put("pictureName", picName);

        FlurryAgent.logEvent("CONSUME_BUY", parameters);
    }

    @Override
    public void firstColorInPalette(String picName, int colorGroupNumber) {
        Map<String, String> parameters = new HashMap<>();
        // The group number is stored as text, e.g. 3 becomes "3".
        parameters.put("colorGroupNum", String.valueOf(colorGroupNumber));
        parameters.put("pictureName", picName);

        FlurryAgent.logEvent("FIRST_COLOR_USE", parameters);
    }

    @Override
    public void onAdLoaded(String type, String adNetwork) {
        Map<String, String> parameters = new HashMap<>();
        // All four ad events use the adType and adNetworkType keys; a failed load also adds the
        // error code under failedId.
        parameters.put("adType", type);
        parameters.put("adNetworkType", adNetwork);
        FlurryAgent.logEvent("ad_load_success", parameters);
    }

    @Override
    public void onAdFailedToLoad(String errorCode, String type, String adNetwork) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("failedId", errorCode);
        parameters.put("adType", type);
        parameters.put("adNetworkType", adNetwork);
        FlurryAgent.logEvent("ad_load_failed", parameters);
    }

    @Override
    public void onAdOpened(String type, String adNetwork) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("adType", type);
        parameters.put("adNetworkType", adNetwork);
        FlurryAgent.logEvent("ad_opened", parameters);
    }

    @Override
    public void onAdClicked(String type, String adNetwork) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("adType", type);
        parameters.put("adNetworkType", adNetwork);
        FlurryAgent.logEvent("ad_clicked", parameters);
    }

    @Override
    public void purchaseEvent(float amountDollar, int amountCent, int quantity, String eventType, String itemType, String screenName) {

    }
}
