/*
 * Application subclass that sets up, on startup, the billing data source with six weekly and
 * monthly subscription SKUs, the sound and video-cache singletons, and the Flurry and AppsFlyer
 * analytics. It publishes itself through a static instance partway through that sequence.
 * Afterwards it acts as a process-wide holder that screens read and write through getInstance():
 * the loaded image models and category tabs, the chosen image, the ad flags, the active
 * subscription id and the base API address. The API address lives in a static field, and a
 * built-in default is returned while none has been set.
 */
package com.dalrelio.coloringbynumbersmandala;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.example.promo.interstitial.utils.VideoCache;
import com.flurry.android.FlurryAgent;
import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.analytics.Analytics;
import com.dalrelio.coloringbynumbersmandala.analytics.AppsFlyerLogSend;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeType;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeTypeHelper;
import com.dalrelio.coloringbynumbersmandala.model.CategoryTab;
import com.dalrelio.coloringbynumbersmandala.sound.Sound;
import com.dalrelio.feature.billing.BillingDataSource;

import java.util.ArrayList;
import java.util.Map;

import kotlinx.coroutines.GlobalScope;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate after billing, sound and the video cache are set up and before analytics
     * starts, so code that reads it must run after that point.
     */
    public static MyApplication instance;

    private Analytics analytics;

    private ArrayList<ImageModel> imageModels;
    private ArrayList<CategoryTab> categoryTabs;
    private ImageModel imageModel;
    private BillingDataSource billingDataSource;

    private String currentSubscribeId;

    private static String CURRENT_API; //текущее api для картинок, доменов/backup доменов

    private boolean showAds = true;
    private boolean NPA = false;// неперсонализированная реклама

    @Override
    public void onCreate() {
        super.onCreate();

        initBilling();

        initSound();

        // The result is discarded; the call only sets up the cache singleton with this context at
        // startup.
        VideoCache.getInstance(this);
        instance = this;

        initAnalyticsServices();
    }

    /**
     * The billing source receives the process-wide GlobalScope as its coroutine scope and the SKU
     * ids of the bronze, silver and gold subscriptions, each weekly and monthly; getBilling()
     * returns this same object.
     */
    private void initBilling(){
        billingDataSource = BillingDataSource.getInstance(this, GlobalScope.INSTANCE, new String[]{
                SubscribeType.BRONZE_WEEK.getSku(),
                SubscribeType.SILVER_WEEK.getSku(),
                SubscribeType.GOLD_WEEK.getSku(),
                SubscribeType.BRONZE_MONTH.getSku(),
                SubscribeType.SILVER_MONTH.getSku(),
                SubscribeType.GOLD_MONTH.getSku() });
    }

    private void initAnalyticsServices(){
        new FlurryAgent.Builder()
                .withLogEnabled(true) // следить логи при сборке
                .build(this, getString(R.string.flurry_api_key));

        // Assigned before the AppsFlyer listener is registered, since onConversionDataSuccess
        // reads this field.
        analytics = Analytics.newInstance(this)
                .setLogSend(new AppsFlyerLogSend(this));

        AppsFlyerLib.getInstance().init(getString(R.string.af_dev_key), new AppsFlyerConversionListener() {
            @Override
            /* Returns the attribution data */
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Logs every attribute, but acts only on is_first_launch, whose value is unboxed
                // as a Boolean, so it must be a non-null Boolean.
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                    if (attrName.equals("is_first_launch")){
                        boolean isFirstLaunch = (boolean) conversionData.get(attrName);
                        analytics.appOpen(isFirstLaunch);
                    }
                }
            }
            @Override
            /* Called in case getting attribution data returns an error */
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            /* Called only when a Deep Link is opened, returns the attribution data of the Deep Link */
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                // Deep-link attribution data is only logged.
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + s);
            }

        }, this);
        // Tracking starts after init has registered the dev key and the conversion listener.
        AppsFlyerLib.getInstance().startTracking(this);
    }

    public String getCurrentApi(){

        // A null static address, as before setCurrentApi is first called, falls back to the
        // built-in default; each call logs which case was taken.
        if(CURRENT_API == null){
            Log.i("getCurrentApi", "Default api");
            return "http://data.example/coloring-by-numbers-mandala-data/";
        }else{
            Log.i("getCurrentApi", "Current api");
            return CURRENT_API;
        }
    }

    public void setCurrentApi(String api){
        // Because the field is static, the new address applies to every later caller.
        CURRENT_API = api;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public ArrayList<ImageModel> getImageModels() {
        return imageModels;
    }

    public void setImageModels(ArrayList<ImageModel> imageModels) {
        this.imageModels = imageModels;
    }


    public ArrayList<CategoryTab> getCategoryTabs() {
        return categoryTabs;
    }

    public void setCategoryTabs(ArrayList<CategoryTab> categoryTabs) {
        this.categoryTabs = categoryTabs;
    }

    public ImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    private void initSound(){
        // Only creates the sound singleton from the application context; the returned object is
        // not kept.
        Sound.getInstance(getApplicationContext());
    }

    /**
     * Ads are shown by default until setShowAds(false) is called.
     */
    public boolean getShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setNPA(boolean NPA) {
        this.NPA = NPA;
    }

    public boolean isNPA() {
        return NPA;
    }

    public BillingDataSource getBilling() {
        return billingDataSource;
    }

    //////////////Subscribe/////////////////
    public String getCurrentSubscribeId() {
        return currentSubscribeId;
    }

    public void setCurrentSubscribeId(String currentSubscribeId) {
        this.currentSubscribeId = currentSubscribeId;
    }

    public SubscribeType getCurrentSubscribeType(){
        // Derived on every call from the stored SKU id, so it follows setCurrentSubscribeId
        // without keeping extra state.
        return SubscribeTypeHelper.skuIdToSubscribeType(currentSubscribeId);
    }
}
