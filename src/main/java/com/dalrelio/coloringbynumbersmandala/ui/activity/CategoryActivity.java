/*
 * Hosts the category screen: a top slider, a tabbed pager of picture categories, a banner ad and
 * the subscription entry points. onCreate wires the lifecycle observers, the custom-interstitial
 * view model, consent, analytics, preferences, the rate prompt, the two pagers and the tabs.
 * onStart rebinds the billing listener, banner and rewarded ad each time the screen becomes
 * visible, and onResume fetches promo data for the slider. Picture clicks arrive through the
 * CategoryImageListener callbacks and lead to the coloring screen, an unlock dialog offering a
 * rewarded video or a subscription, or the subscribe dialog. Coming back from the coloring screen
 * tries the custom interstitial, and a successful subscription turns ads off and refreshes both
 * pagers.
 */
package com.dalrelio.coloringbynumbersmandala.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.promo.RetrofitCustom.NetworkService;
import com.example.promo.RetrofitCustom.Service;
import com.example.promo.interstitial.controller.InterstitialController;
import com.example.promo.interstitial.data.model.Interstitial;
import com.example.promo.interstitial.listener.InterstitialListenerAdapter;
import com.example.promo.interstitial.ui.fragment.InterstitialDialog;
import com.example.promo.interstitial.ui.viewmodel.InterstitialViewModel;
import com.example.promo.interstitial.utils.ResultWrapper;
import com.example.promo.model.PromoModel;
import com.example.promo.model.PromoModelCallback;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ads.AdListenerCustom;
import com.dalrelio.coloringbynumbersmandala.ads.AdRequestGetter;
import com.dalrelio.coloringbynumbersmandala.ads.AdType;
import com.dalrelio.coloringbynumbersmandala.ads.ConsentAd;
import com.dalrelio.coloringbynumbersmandala.ads.interstitial.InterstitialManager;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedCore;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedFactory;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedListener;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedListenerAdapter;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedType;
import com.dalrelio.coloringbynumbersmandala.analytics.Analytics;
import com.dalrelio.coloringbynumbersmandala.analytics.AnalyticsHelper;
import com.dalrelio.coloringbynumbersmandala.analytics.AppsFlyerLogSend;
import com.dalrelio.coloringbynumbersmandala.analytics.FlurryLogSend;
import com.dalrelio.coloringbynumbersmandala.analytics.GameAnalyticsLogSend;
import com.dalrelio.coloringbynumbersmandala.analytics.ILogSend;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.SubscribeDialog;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeType;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeTypeHelper;
import com.dalrelio.coloringbynumbersmandala.dialog.PPDialog;
import com.dalrelio.coloringbynumbersmandala.dialog.RewardedCancelDialog;
import com.dalrelio.coloringbynumbersmandala.dialog.RewardedNotReadyDialog;
import com.dalrelio.coloringbynumbersmandala.notification.AlarmHelper;
import com.dalrelio.coloringbynumbersmandala.sound.Sound;
import com.dalrelio.coloringbynumbersmandala.sound.SoundType;
import com.dalrelio.coloringbynumbersmandala.ui.adapter.CategoryPagerAdapter;
import com.dalrelio.coloringbynumbersmandala.ui.adapter.TopPagerAdapter;
import com.dalrelio.coloringbynumbersmandala.ui.dialog.unlock.UnlockPictureDialog;
import com.dalrelio.coloringbynumbersmandala.ui.listener.CategoryImageListener;
import com.dalrelio.coloringbynumbersmandala.util.ToolsManagerCustom;
import com.dalrelio.feature.billing.BillingDataSource;
import com.dalrelio.feature.billing.constant.SkuType;
import com.dalrelio.feature.billing.listener.BillingListener;
import com.dalrelio.feature.billing.listener.BillingListenerAdapter;
import com.popkovanton.infinitepagerlib.InfiniteViewPager;

import hotchemi.android.rate.AppRate;

public class CategoryActivity extends AppCompatActivity implements CategoryImageListener {

    /**
     * Request code for the coloring screen. onActivityResult matches it to show the custom
     * interstitial on return.
     */
    private static final int TAG_INTERSTITIAL_CUSTOM = 123;

    /**
     * Thresholds passed to AppRate in initRateMe: days since install and number of launches.
     */
    private static final int RATE_ME_DAYS = 3;
    private static final int RATE_ME_LAUNCHES = 3;

    private InfiniteViewPager mImageSliderView;
    private ViewPager viewPager;
    private TopPagerAdapter mImageSliderAdapter;
    private CategoryPagerAdapter pagerAdapter;

    /**
     * Created in preferenceInit and reused by initViewPager, so preferenceInit has to run first.
     */
    private SharedPreferences.Editor prefsEditor;

    private ILogSend analytics;

    /**
     * The picture most recently clicked. startColoringActivity hands it on, including after a
     * rewarded video completes.
     */
    private ImageModel imageModel;

    private RewardedCore rewardedPictureOpen;

    /**
     * Set only while a promo fetch is under way; promoInit clears it.
     */
    private Service networkService;

    /**
     * Read in preferenceInit, then used by initViewPager to pick the opening tab.
     */
    boolean firstTimeOpen;

    // Interstitial custom

    private InterstitialViewModel mInterstitialViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        getLifecycle().addObserver(AlarmHelper.getInstance(this));
        getLifecycle().addObserver(MyApplication.getInstance().getBilling());

        // The view model is observed first so that later interstitial loads have an observer to
        // reach.
        initViewModel();

        initInterstitial();

        initConsent();

        initAnalytics();

        // preferenceInit must come before initViewPager, which needs prefsEditor and
        // firstTimeOpen. initTabs must come after initViewPager, because it binds the tabs to
        // viewPager.
        preferenceInit();

        initRateMe();

        initTopPager();

        initViewPager();

        initTabs();
    }

    @Override
    protected void onStart() {
        // The listener is set on every start so that billing callbacks reach this activity each
        // time it becomes visible.
        MyApplication.getInstance().getBilling().setBillingListener(billingListener);

        super.onStart();

        // Re-run on every start, so a change to the show-ads flag shows or hides the banner here.
        initAds();

        initRewarded();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume: a new NetworkService is built and promo data is requested each
        // time.
        topPagerNetworkCheck();
    }

    private void initInterstitial() {
        // The interstitial manager singleton is obtained only while ads are enabled.
        if (MyApplication.getInstance().getShowAds()) {
            InterstitialManager.getInstance(this);
        }
    }

    private void initViewModel() {
        mInterstitialViewModel = InterstitialController.getInterstitialViewModel(this);

        // The observer is tied to this activity's lifecycle. Only SUCCESS results start the
        // caching service; other statuses are ignored.
        mInterstitialViewModel.getLiveData().observe(this, interstitialResultWrapper -> {
            if (interstitialResultWrapper.getStatus() == ResultWrapper.Status.SUCCESS) {
                startPreLoadingService(interstitialResultWrapper.getDataG());
            }
        });
    }

    private void startPreLoadingService(Interstitial interstitial) {
        InterstitialController.startCachingService(this, interstitial);
    }

    private void showCustomInterstitial() {
        // Returns early unless the controller allows a show. After that it also needs ads enabled
        // and a non-null media link.
        if (!InterstitialController.isShow()) {
            return;
        }
        if (MyApplication.getInstance().getShowAds()) {
            if (InterstitialController.getMediaLink() != null) {
                new InterstitialDialog.Builder()
                        .mediaUrl(InterstitialController.getMediaLink())
                        .listener(new InterstitialListenerAdapter() {
                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {
                                // The close time is recorded with the controller, then new data is
                                // requested for this app's package; a SUCCESS result reaching the
                                // observer from initViewModel starts caching.
                                InterstitialController.saveCurrentTime();

                                if (mInterstitialViewModel != null) {
                                    mInterstitialViewModel.loadInterstitialData("com.dalrelio.coloringbynumbersmandala");
                                }
                            }

                            @Override
                            public void onAdClick(String clickLink) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(clickLink));
                                // Catching ActivityNotFoundException keeps the screen running when
                                // no app handles the click link.
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    // no app handles the link's scheme
                                }
                            }

                        })
                        .build()
                        .show(getSupportFragmentManager());
            }
        }
    }

    private final BillingListener billingListener = new BillingListenerAdapter() {
        @Override
        public void subscribeClickedResponse(boolean restoreCall, String sku) {
            // The sku string is mapped to a SubscribeType so that analytics records the tier.
            SubscribeType subscribeType = SubscribeTypeHelper.skuIdToSubscribeType(sku);
            AnalyticsHelper.onSubscribedButtonClicked(analytics, restoreCall, subscribeType);
        }

        @Override
        public void onSubscribedSuccess(boolean restoreCall, String sku) {
            SubscribeType subscribeType = SubscribeTypeHelper.skuIdToSubscribeType(sku);

            MyApplication.getInstance().setCurrentSubscribeId(sku);
            // The global show-ads flag is cleared first, so initAds below hides the banner.
            MyApplication.getInstance().setShowAds(false);

            // The view changes are posted to the UI thread because this callback may run
            // elsewhere.
            runOnUiThread(() -> {
                pagerAdapter.categoryPagerUpdateOnlineForce();
                mImageSliderAdapter.subscribed();
                mImageSliderView.updateIndicator();
                initAds();
            });

            // A restored purchase only refreshes the UI. A new purchase is also logged as complete
            // and shows the subscribe_text toast.
            if (!restoreCall) {
                AnalyticsHelper.onSubscribedComplete(analytics, subscribeType, "Category_Screen");

                runOnUiThread(() -> showToast(getString(R.string.subscribe_text)));
            }
        }
    };

    private void initAnalytics() {
        // The chained setLogSend calls attach GameAnalytics, Flurry and AppsFlyer senders to one
        // analytics instance used by the whole screen.
        analytics = Analytics.newInstance(getApplicationContext())
                .setLogSend(new GameAnalyticsLogSend())
                .setLogSend(new FlurryLogSend())
                .setLogSend(new AppsFlyerLogSend(getApplicationContext()));
    }

    private void topPagerNetworkCheck() {
        networkService = new NetworkService();
        // Promo items are applied only when the response lists at least one. Failures are ignored,
        // leaving the slider as it is.
        networkService.initRetrofit(this, "http://promo.example/coloringbynumbersmandala/", new PromoModelCallback() {
            @Override
            public void getPromoModels(PromoModel promoModel) {
                if (promoModel.getItems().size() != 0) {
                    promoInit();
                }
            }

            @Override
            public void loadPromoFailed(String errorMessage) {

            }
        });
    }

    private void promoInit() {
        // The adapter is null only before initTopPager. The indicator is refreshed after the
        // adapter adds promo content.
        if (mImageSliderAdapter != null) {
            mImageSliderAdapter.promoInit();
            mImageSliderView.updateIndicator();
        }
        // The reference is dropped after use; the next resume creates a new service.
        networkService = null;
    }

    private void initRateMe() {
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    private void initConsent() {
        // The callback passed to ConsentAd reruns initAds, so the banner can load both from here
        // and from onStart.
        new ConsentAd(() -> initAds()).init(this);
    }

    private void initAds() {
        // The banner view is looked up on each call because initAds runs from onStart, the consent
        // callback and the subscription callback.
        AdView mAdView = findViewById(R.id.adView);

        if (MyApplication.getInstance().getShowAds()) {
            mAdView.setVisibility(View.VISIBLE);

            mAdView.loadAd(AdRequestGetter.getAdRequest());

            mAdView.setAdListener(new AdListenerCustom(AdType.BANNER).setAnalytics(analytics));
        } else {
            // INVISIBLE keeps the banner's space in the layout, so the content does not shift.
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    private void initRewarded() {
        // Recreated on each onStart with mRewardedListener, which opens the coloring screen when
        // the video completes.
        rewardedPictureOpen = RewardedFactory.getRewarded(this, mRewardedListener, RewardedType.PICTURE_OPEN);
    }

    private void initTopPager() {
        mImageSliderView = findViewById(R.id.infiniteSlider);
        mImageSliderAdapter = new TopPagerAdapter(getSupportFragmentManager());
        mImageSliderView.setAdapter(mImageSliderAdapter);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Opens on tab index 1 when offline or on the first ever visit; otherwise the pager stays
        // on tab 0.
        if (!isOnline() || firstTimeOpen) {
            viewPager.setCurrentItem(1);
        }

        // The flag is cleared after the first decision, so later launches while online open on tab
        // 0.
        prefsEditor.putBoolean("first_time_open_category", false);
        prefsEditor.apply();
    }

    private void preferenceInit() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        prefsEditor.apply();

        // The first_time_open flag is cleared only when the device is online.
        if (isOnline()) {
            prefsEditor.putBoolean("first_time_open", false);
            prefsEditor.apply();
        }

        // Defaults to true when the key is absent, which is the case on the first visit.
        firstTimeOpen = prefs.getBoolean("first_time_open_category", true);
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online. No active network means offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void initTabs() {
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager, true);

        // The TabLayout's first child holds the tab views, and each one gets its own selector
        // background.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            View vgTab = vg.getChildAt(j);
            if (vgTab != null) {
                int paddingLeft = vgTab.getPaddingLeft();
                int paddingTop = vgTab.getPaddingTop();
                int paddingRight = vgTab.getPaddingRight();
                int paddingBottom = vgTab.getPaddingBottom();
                // Only the first three tabs get custom backgrounds; any further tab keeps the
                // default.
                switch (j) {
                    case 0:
                        setBackgroundToView(vgTab, R.drawable.tab_color_selector1);
                        break;
                    case 1:
                        setBackgroundToView(vgTab, R.drawable.tab_color_selector2);
                        break;
                    case 2:
                        setBackgroundToView(vgTab, R.drawable.tab_color_selector3);
                        break;
                }
                // Setting a background drawable resets padding, so restore it
                ViewCompat.setPaddingRelative(vgTab, paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    private void setBackgroundToView(View view, @DrawableRes int d) {
        Context c = view.getContext();
        // AppCompatResources also resolves vector drawables on older API levels.
        Drawable bg = AppCompatResources.getDrawable(c, d);
        ViewCompat.setBackground(view, bg);
    }

    @Override
    public void onImageClick(ImageModel imageModel, String category, boolean pageIndicatorViewScroll) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        this.imageModel = imageModel;

        // The event name joins the category and the picture name with an underscore.
        analytics.imageClick(category + "_" + imageModel.getPicName());

        // Scrolls to tab 1 when the click asks for the page indicator to move.
        if (pageIndicatorViewScroll) {
            viewPager.setCurrentItem(1, true);
        }

        // Pictures with everything unlocked, offline pictures and any picture in the "my" category
        // open directly. Otherwise an unavailable picture shows the subscribe dialog, an available
        // but unrewarded one shows the unlock dialog, and a rewarded one opens. Example: an
        // online, available, unrewarded picture in another category leads to the unlock dialog.
        if (!imageModel.isUnlockedAll()) {
            if (imageModel.isOnline() && !category.equals("my")) {
                if (!imageModel.isAvailable()) {
                    showSubscribeDialog();
                } else if (!imageModel.isRewarded()) {
                    showUnlockSubscribeDialog();
                } else {
                    startColoringActivity();
                }
            } else {
                startColoringActivity();
            }
        } else {
            startColoringActivity();
        }
    }

    @Override
    public void onSubscribeClick() {
        showSubscribeDialog();
    }

    private void startColoringActivity() {
        Intent intent = new Intent(this, ColoringActivity.class);

        // The picture is passed through the application singleton rather than intent extras, so it
        // must be set before the coloring screen starts.
        MyApplication.getInstance().setImageModel(imageModel);

        // Started for a result, so coming back fires onActivityResult with
        // TAG_INTERSTITIAL_CUSTOM.
        startActivityForResult(intent, TAG_INTERSTITIAL_CUSTOM);
    }

    public void onSubscribeButtonClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        showSubscribeDialog();
    }

    @Override
    public void onShareClick() {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        share();
    }

    @Override
    public void onRateClick() {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        rate();
    }

    @Override
    public void onPromoClick(String packageName) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        showMarket(packageName);
    }

    private void share() {
        analytics.share("Top_Pager_Category");
        Intent intentShare = new Intent(android.content.Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        String subject = getString(R.string.share_subject);
        // The store link is the market prefix string followed by this app's package name.
        String marketUrl = getString(R.string.market_url_details_prefix) + getPackageName();
        String body = getString(R.string.share_body) + " " + marketUrl;
        intentShare.putExtra(Intent.EXTRA_SUBJECT, subject);
        intentShare.putExtra(Intent.EXTRA_TEXT, body);
        // A chooser lets the user pick the sharing app each time.
        startActivity(Intent.createChooser(intentShare, getString(R.string.share_via)));
    }

    @Override
    public void onPPLinkClick() {
        PPDialog.showDialog(this);
    }

    public void rate() {
        analytics.rate("Top_Pager_Category");
        new ToolsManagerCustom(this).setAppCompatActivity(this).rate();
    }

    private void showMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // packageName is used as the store id of the promoted app.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // The catch keeps the screen running on devices where no store app handles market links.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app handles the market scheme
        }
    }

    private void showUnlockSubscribeDialog() {
        UnlockPictureDialog dialog = UnlockPictureDialog.showDialog(this);
        // The dialog is dismissed after either choice. The video result later comes back through
        // mRewardedListener.
        dialog.setUnlockPictureDialogCallback(unlockPictureType -> {
            Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
            switch (unlockPictureType) {
                case VIDEO:
                    // rewardedPictureOpen is created in onStart, so it exists by the time a
                    // picture can be clicked.
                    rewardedPictureOpen.showRewardedVideo();
                    dialog.dismiss();
                    break;
                case SUBSCRIBE:
                    showSubscribeDialog();
                    dialog.dismiss();
                    break;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the coloring screen tries the custom interstitial, whatever the result
        // code.
        if (requestCode == TAG_INTERSTITIAL_CUSTOM) {
            showCustomInterstitial();
        }
    }

    private void showSubscribeDialog() {
        BillingDataSource billing = MyApplication.getInstance().getBilling();

        // Prices for the three weekly tiers are read from billing each time the dialog opens, in
        // the order bronze, silver, gold.
        SubscribeDialog.newInstance(
                billing.getPrice(SubscribeType.BRONZE_WEEK.getSku()),
                billing.getPrice(SubscribeType.SILVER_WEEK.getSku()),
                billing.getPrice(SubscribeType.GOLD_WEEK.getSku())
        ).setSubscribeDialogCallback(subscribeType -> {
            Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
            // The current subscription id is passed along with the chosen sku when the
            // subscription purchase flow starts.
            MyApplication.getInstance().getBilling().launchBillingFlow(
                    this,
                    SkuType.SUBS,
                    subscribeType.getSku(),
                    MyApplication.getInstance().getCurrentSubscribeId());
        }).show(this);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A completed video opens the picture saved in imageModel. The not-ready and canceled cases
     * each show their own dialog on this activity.
     */
    private final RewardedListener mRewardedListener = new RewardedListenerAdapter() {
        @Override
        public void onRewardedComplete(RewardedType rewardedType) {
            startColoringActivity();
        }

        @Override
        public void showVideoNotReadyDialog(RewardedType rewardedType) {
            RewardedNotReadyDialog.createDialog().show(CategoryActivity.this);
        }

        @Override
        public void showCanceledRewardedDialog(RewardedType rewardedType) {
            RewardedCancelDialog.createDialog()
                    .setRewardedType(rewardedType).show(CategoryActivity.this);
        }
    };
}
