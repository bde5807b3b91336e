/*
 * Runs the screen where one picture is coloured by number, on top of the coloring library's base
 * activity: onCreate picks the image model, wires preferences, analytics, ads, billing and the
 * hint, bomb and wand buttons, and then starts a background loader whose results come back through
 * startGameFromAsync, onProgressUpdate and setMaxProgress. Once loading succeeds, startGame shows
 * either the palette or, for a finished picture, the share panel. The library reports coloring
 * events through the ColoringListener and drives button state through CallbackToConsume. When the
 * last colour is done, endGame swaps the palette for the share panel, and clean reverses that.
 * onPause saves progress, and a completed subscription lifts counters and hides ads.
 */
package com.dalrelio.coloringbynumbersmandala.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.example.promo.interstitial.controller.InterstitialController;
import com.example.promo.interstitial.data.model.Interstitial;
import com.example.promo.interstitial.ui.viewmodel.InterstitialViewModel;
import com.google.android.gms.ads.AdView;
import com.braveren.coloringlib.Coloring;
import com.braveren.coloringlib.ColoringLib;
import com.braveren.coloringlib.MovingView;
import com.braveren.coloringlib.TouchView;
import com.braveren.coloringlib.consume.CallbackToConsume;
import com.braveren.coloringlib.consume.ConsumeLayout;
import com.braveren.coloringlib.consume.ConsumeType;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.observers.ColoringListener;
import com.braveren.coloringlib.observers.IItemStuff;
import com.braveren.coloringlib.observers.LoadingPictureObserver;
import com.braveren.coloringlib.palette.PaletteListener;
import com.braveren.coloringlib.palette.SelectionPalette;
import com.braveren.coloringlib.utils.FileUtil;
import com.braveren.coloringlib.utils.XMLMonk;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ads.AdListenerCustom;
import com.dalrelio.coloringbynumbersmandala.ads.AdRequestGetter;
import com.dalrelio.coloringbynumbersmandala.ads.AdType;
import com.dalrelio.coloringbynumbersmandala.ads.interstitial.InterstitialManager;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedCore;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedFactory;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedListener;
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
import com.dalrelio.coloringbynumbersmandala.dialog.RewardedCancelDialog;
import com.dalrelio.coloringbynumbersmandala.dialog.RewardedNotReadyDialog;
import com.dalrelio.coloringbynumbersmandala.model.ImageModelCustom;
import com.dalrelio.coloringbynumbersmandala.notification.AlarmHelper;
import com.dalrelio.coloringbynumbersmandala.sound.Sound;
import com.dalrelio.coloringbynumbersmandala.sound.SoundType;
import com.dalrelio.coloringbynumbersmandala.ui.custom.ConfettiParticle;
import com.dalrelio.coloringbynumbersmandala.ui.custom.ToastCustom;
import com.dalrelio.coloringbynumbersmandala.ui.dialog.unlock.UnlockHintsDialog;
import com.dalrelio.coloringbynumbersmandala.util.LoaderGlide;
import com.dalrelio.coloringbynumbersmandala.util.ToolsManagerCustom;
import com.dalrelio.coloringbynumbersmandala.util.VibrationUtils;
import com.dalrelio.feature.billing.BillingDataSource;
import com.dalrelio.feature.billing.constant.SkuType;
import com.dalrelio.feature.billing.listener.BillingListener;
import com.dalrelio.feature.billing.listener.BillingListenerAdapter;

import java.util.ArrayList;
import java.util.List;


public class ColoringActivity extends ColoringLib implements RewardedListener, LoadingPictureObserver {
    private static final String TAG = Coloring.class.getSimpleName();
    /**
     * Animated wrapper around the palette; it slides out of view when a picture is finished and
     * back up when it is reset.
     */
    private MovingView paletteLayout;
    /**
     * Animated wrapper around the share container and its clean, rate and save buttons; it is
     * shown only for a finished picture.
     */
    private MovingView shareLayout;
    /**
     * The three consumable buttons. initConsumers assigns them, and nearly every callback and
     * saveCounters rely on them being non-null, so initConsumers must run during onCreate.
     */
    private ConsumeLayout btnHint;
    private ConsumeLayout btnBomb;
    private ConsumeLayout btnWand;
    private ImageButton backButton;
    private ImageView zoomBtn;
    /**
     * Rewarded-video source for hints. It is created only while ads are on, so it stays null for
     * subscribers.
     */
    private RewardedCore rewardedHint;

    //Preference counters
    private SharedPreferences prefs;
    /**
     * Shared editor for the default preferences; both showInterstitial and saveCounters write
     * through it, so initPreference must run before either.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Preference keys read from string resources; initConsumers uses them to restore each button's
     * starting badge count.
     */
    private String hintPrefsKey;
    private String bombPrefsKey;
    private String wandPrefsKey;

    /**
     * Combined sender built in initAnalytics. It must exist before initAds, which passes it to the
     * banner listener.
     */
    private ILogSend analytics;
    private ProgressBar coloringProgressBar;
    private ProgressBar progressBar;

    /**
     * Kept so that the back actions can cancel the loading task.
     */
    private InitGameAsync initGameAsync;

    /**
     * Billing callbacks, registered in onStart. onSubscribedSuccess may run off the main thread,
     * which is why its view updates are posted with runOnUiThread.
     */
    private final BillingListener billingListener = new BillingListenerAdapter() {
        @Override
        public void subscribeClickedResponse(boolean isSuccess, String skuId) {
            // Reports each subscribe-button result, with the SKU mapped to its subscription type.
            AnalyticsHelper.onSubscribedButtonClicked(analytics, isSuccess, SubscribeTypeHelper.skuIdToSubscribeType(skuId));
        }

        @Override
        public void onSubscribedSuccess(boolean isRestored, String skuId) {
            final SubscribeType type = SubscribeTypeHelper.skuIdToSubscribeType(skuId);

            // Stores the new SKU and turns ads off before the UI update runs, so the posted
            // initAds call sees the subscribed state.
            MyApplication.getInstance().setCurrentSubscribeId(skuId);
            MyApplication.getInstance().setShowAds(false);

            runOnUiThread(() -> {
                // Lifts button counters for the purchased tier and then re-evaluates the banner,
                // which hides it once the subscription type is no longer NONE.
                consumersSubscribe(type);
                initAds();
            });

            // Restored purchases update state silently; only a new purchase is logged as complete
            // and confirmed with a toast.
            if (!isRestored) {
                AnalyticsHelper.onSubscribedComplete(analytics, type, "Coloring_Screen");
                runOnUiThread(() -> showToast(ColoringActivity.this.getString(R.string.subscribe_text)));
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A saved bundle wins over the application-wide model, so a recreated activity keeps its
        // own picture. The model is set before super.onCreate so it already holds a value when the
        // base class starts.
        if (savedInstanceState != null && savedInstanceState.containsKey("image_model")) {
            imageModel = (ImageModel) savedInstanceState.getParcelable("image_model");
        } else {
            imageModel = MyApplication.getInstance().getImageModel();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);

        // Ties the alarm helper and the billing source to this activity's lifecycle.
        getLifecycle().addObserver(AlarmHelper.getInstance(this));
        getLifecycle().addObserver(MyApplication.getInstance().getBilling());

        // Sets the thumbnail directory and the XML file prefix before loading begins.
        setDirectoryNameSaveMin("online_bitmaps");
        setXmlOfflinePrefix("online_");

        initViewModel();

        // The API, the display size, the coloring view and palette (assigned in initConsumers) and
        // the listener must all be set before initGame starts the loader. initAnalytics must
        // precede initAds, and initPreference must precede initConsumers and showInterstitial.
        api = MyApplication.getInstance().getCurrentApi();
        progressBar = findViewById(R.id.loadingProgress);
        coloringProgressBar = findViewById(R.id.coloring_progress_bar);

        initAnalytics();
        initPreference();
        initAds();
        initConsumers();
        initRewarded();

        showInterstitial();

        displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        initGame();
        // Needs palette, which initConsumers assigned, and displaySize from just above.
        paletteLayout = new MovingView(palette, displaySize);
        shareLayout = new MovingView(findViewById(R.id.shareContainer), displaySize);
        shareLayout.addChild(findViewById(R.id.cleanBtn));
        shareLayout.addChild(findViewById(R.id.rateBtn));
        shareLayout.addChild(findViewById(R.id.saveBtn));
        backButton = findViewById(R.id.back);
        zoomBtn = findViewById(R.id.zoomBtn);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Sets a starting zoom just below 1.
        if (coloringView != null) {
            coloringView.setZoom(0.999F);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The cast requires the model to be an ImageModelCustom; a null model is simply not saved.
        if (imageModel != null) {
            outState.putParcelable("image_model", (ImageModelCustom) imageModel);
        }
        super.onSaveInstanceState(outState);
        // The directory name and prefix are stored so onRestoreInstanceState can reapply them.
        outState.putString("directoryName", getDirectoryNameSaveMin());
        outState.putString("offlinePrefix", getXmlOfflinePrefix());
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String dirName = savedInstanceState.getString("directoryName");
        String prefix = savedInstanceState.getString("offlinePrefix");

        // With no saved directory, both values fall back to the defaults that onCreate uses.
        if (dirName == null) {
            dirName = "online_bitmaps";
            prefix = "online_";
        }

        setDirectoryNameSaveMin(dirName);
        setXmlOfflinePrefix(prefix);
    }

    @Override
    protected void onStart() {
        // Registers the billing listener before the base onStart, so callbacks delivered during
        // start reach this activity.
        MyApplication.getInstance().getBilling().setBillingListener(billingListener);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is saved only after the picture has fully loaded; before that, coloring may
        // hold no usable state.
        if (isLoadComplete()) {
            // The highlight is hidden before the thumbnail is written.
            coloring.hideHighlight();
            saveMiniBitmap();
            // Always writes with the literal "online_" prefix rather than the value held by
            // setXmlOfflinePrefix.
            WriteXML("online_");
            // Ends the analytics session with the current percent coloured and the number of saved
            // images.
            analytics.finishColoringSession(imageModel.getPicName(), ((ImageModelCustom) imageModel).getTag(), getPercentOfColoringProgress(), getCountOfSaveImage());
        }
        // Runs even when loading never finished, so the badge counts are written on every pause.
        saveCounters();
    }

    private void initViewModel() {
        InterstitialViewModel interstitialViewModel = InterstitialController.getInterstitialViewModel(this);
        // The observer is bound to this activity's lifecycle. Only a SUCCESS result starts caching
        // the interstitial data; every other status is ignored.
        interstitialViewModel.getLiveData().observe(this, resultWrapper -> {
            switch (resultWrapper.getStatus()) {
                case SUCCESS:
                    startPreLoadingService(resultWrapper.getDataG());
                    break;

                default:
                    break;
            }
        });
        // Requests the interstitial data for the package id shown.
        interstitialViewModel.loadInterstitialData("com.dalrelio.coloringbynumbersmandala");
    }

    private void startPreLoadingService(Interstitial interstitial) {
        InterstitialController.startCachingService(this, interstitial);
    }

    private int getCountOfSaveImage() {
        // Counts saved images by loading the full list through LoaderGlide and taking its size.
        return new LoaderGlide(getApplicationContext()).loadListOfSaveImages().size();
    }

    private float getPercentOfColoringProgress() {
        // Float division gives a 0–100 value; for example, 30 coloured zones out of 120 gives
        // 30/120*100 = 25.0. With zero zones it becomes 0/0, which is NaN in float arithmetic.
        return (float) coloring.getColoredZonesCount() / (float) coloring.getZonesSize() * 100f;
    }

    private void showInterstitial() {
        // An interstitial is shown only while ads are on, and only for an offline picture or one
        // already marked rewarded.
        if (MyApplication.getInstance().getShowAds()) {
            if (imageModel != null && (!imageModel.isOnline() || imageModel.isRewarded())) {
                InterstitialManager.getInstance(getApplicationContext()).showInterstitial();
            }
        }
        // The check above reads the flag before this line sets it. After that, the picture is
        // marked rewarded in memory and under the preference key "<picName>_rewarded"; for
        // example, picName "rose" gives "rose_rewarded".
        if (imageModel != null) {
            imageModel.setRewarded(true);
            prefsEditor.putString(imageModel.getPicName() + "_rewarded", "true");
        }
        prefsEditor.apply();
    }

    private void initAnalytics() {
        // Chains three log senders onto one analytics instance, and the chained result becomes the
        // sender used throughout the screen.
        analytics = Analytics.newInstance(getApplicationContext())
                .setLogSend(new FlurryLogSend())
                .setLogSend(new GameAnalyticsLogSend())
                .setLogSend(new AppsFlyerLogSend(getApplicationContext()));
    }

    private void initPreference() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        // Nothing has been changed yet, so this apply writes no values.
        prefsEditor.apply();

        hintPrefsKey = getResources().getString(R.string.hint_prefs_key);
        bombPrefsKey = getResources().getString(R.string.bomb_prefs_key);
        wandPrefsKey = getResources().getString(R.string.wand_prefs_key);
    }

    private void initGame() {
        // The activity is passed twice, once as context and once as the observer that receives the
        // loading callbacks below.
        initGameAsync = new InitGameAsync(this, this);
        // Runs on the shared thread pool rather than the serial executor, so this load does not
        // wait behind other AsyncTasks.
        initGameAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void startGameFromAsync(boolean result) {
        // On failure, the back image replaces the spinner. If isTryLoadFromOnline returns true,
        // the spinner returns and loading restarts, so repeated failures keep retrying for as long
        // as that method returns true.
        if (result) {
            startGame();
        } else {
            ImageView loadingBackImage = findViewById(R.id.loadingBackImage);
            loadingBackImage.setVisibility(View.VISIBLE);
            findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
            if (isTryLoadFromOnline()) {
                loadingBackImage.setVisibility(View.INVISIBLE);
                findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                initGame();
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (progressBar != null) {
            // Sets the value on every update. The bar leaves indeterminate mode only at 1000 or
            // more, since that test also covers the first one: 500 just sets the progress, while
            // 1000 also turns indeterminate off.
            progressBar.setProgress(values[0]);
        }
        if (values[0] >= 100 && values[0] >= 1000) {
            if (progressBar != null) {
                progressBar.setIndeterminate(false);
            }
        }
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }
    }

    private void initConsumers() {
        // One callback shared by all three buttons; each case forwards that button's counter flag
        // and current badge value to the base class.
        ConsumeLayout.ConsumeCallback consumeCallback = new ConsumeLayout.ConsumeCallback() {
            @Override
            public void onConsumeViewClick(ConsumeType type) {
                final Context context = ColoringActivity.this.getApplicationContext();
                Sound.getInstance(context).playSound(SoundType.CLICK);

                switch (type) {
                    case HINT:
                        onConsumeClick(type, btnHint.isEnableCounter(), btnHint.getCurrentBadgeValue());
                        break;
                    case BOMB:
                        onConsumeClick(type, btnBomb.isEnableCounter(), btnBomb.getCurrentBadgeValue());
                        break;
                    case MAGIC_WAND:
                        onConsumeClick(type, btnWand.isEnableCounter(), btnWand.getCurrentBadgeValue());
                        break;
                }
            }

            @Override
            public void onValueChange(ConsumeType type, int value) {
            }

            @Override
            public void onZeroBadgeClick(ConsumeType type) {
                switch (type) {
                    case HINT:
                        showUnlockSubscribeDialog();
                        break;
                    case BOMB:
                    case MAGIC_WAND:
                        showSubscribeDialog();
                        break;
                }
            }

            @Override
            public void onUnActiveClick(ConsumeType type) {
                Context appContext = ColoringActivity.this.getApplicationContext();
                if (type == ConsumeType.HINT) {
                    // A tap on an inactive hint only shows a tooltip asking the user to choose a
                    // colour.
                    ToastCustom.getInstance(appContext)
                            .showToast(getResources().getString(R.string.hint_choose_color), palette);
                }
            }

            @Override
            public void onActiveClick(ConsumeType type) {
                // Logs each consumable use with the picture name; for a hint, a tooltip follows.
                analytics.consumeUsed(type.toString(), imageModel.getPicName());
                if (type == ConsumeType.HINT) {
                    String tooltipText = getResources().getString(R.string.hint_find_color);
                    Context appContext = ColoringActivity.this.getApplicationContext();
                    ToastCustom.getInstance(appContext)
                            .showToast(tooltipText, palette);
                }
            }
        };

        // Callbacks through which the coloring library drives the buttons' selected, active and
        // count state.
        setConsumeViewListener(new CallbackToConsume() {
            @Override
            public void setSelected(ConsumeType type) {
                // A selected hint shows the empty text, while bomb and wand show their own
                // selection messages.
                String text = "";
                switch (type) {
                    case HINT:
                        btnHint.setSelected();
                        break;
                    case BOMB:
                        btnBomb.setSelected();
                        text = getResources().getString(R.string.bomb_selected);
                        break;
                    case MAGIC_WAND:
                        btnWand.setSelected();
                        text = getResources().getString(R.string.wand_selected);
                        break;
                }

                Context appContext = ColoringActivity.this.getApplicationContext();
                ToastCustom.getInstance(appContext).showToast(text, palette);
            }

            @Override
            public void setUnselected(ConsumeType type) {
                Context appContext = ColoringActivity.this.getApplicationContext();
                // Any open tooltip is cancelled before the button is unselected.
                ToastCustom.getInstance(appContext).cancelToast();

                switch (type) {
                    case HINT:
                        btnHint.setUnselected();
                        break;
                    case BOMB:
                        btnBomb.setUnselected();
                        break;
                    case MAGIC_WAND:
                        btnWand.setUnselected();
                        break;
                }
            }

            @Override
            public void onEmptyZoneClick(ConsumeType type) {
            }

            @Override
            public void setActiveState(ConsumeType type, boolean isActive) {
                switch (type) {
                    case HINT:
                        btnHint.setActiveState(isActive);
                        break;
                    // Bomb and wand are exclusive with the hint: making either active makes the
                    // hint inactive, and the reverse.
                    case BOMB:
                        btnBomb.setActiveState(isActive);
                        btnHint.setActiveState(!isActive);
                        break;
                    case MAGIC_WAND:
                        btnWand.setActiveState(isActive);
                        btnHint.setActiveState(!isActive);
                        break;
                }
            }

            @Override
            public void decCount(ConsumeType type) {
                // Each use removes one charge from the matching button's badge.
                switch (type) {
                    case HINT: {
                        btnHint.decCount();
                        break;
                    }
                    case BOMB: {
                        btnBomb.decCount();
                        break;
                    }
                    case MAGIC_WAND: {
                        btnWand.decCount();
                        break;
                    }
                }
            }
        });

        btnHint = findViewById(R.id.hintBtn);
        btnBomb = findViewById(R.id.bombBtn);
        btnWand = findViewById(R.id.wandBtn);

        btnHint.setConsumeCallback(consumeCallback);
        // The badge starts from the stored count, or from the button's own starting value if
        // nothing is stored.
        btnHint.setBadgeCount(getStartConsumeBadgeValue(btnHint, hintPrefsKey));

        btnBomb.setConsumeCallback(consumeCallback);
        btnBomb.setBadgeCount(getStartConsumeBadgeValue(btnBomb, bombPrefsKey));

        btnWand.setConsumeCallback(consumeCallback);
        btnWand.setBadgeCount(getStartConsumeBadgeValue(btnWand, wandPrefsKey));

        // The coloring view and palette are assigned here, so onCreate relies on this running
        // before initGame and before paletteLayout is built.
        coloringView = findViewById(R.id.coloringView);
        palette = findViewById(R.id.selectionPalette);

        // Listener read by the base class during coloring. Finishing every colour triggers
        // endGame, and finishing one colour plays a sound.
        listener = new ColoringListener() {
            @Override
            public void onAllColorsDisabled() {
                endGame();
            }

            @Override
            public void onOneColorDisabled() {
                final Context context = ColoringActivity.this.getApplicationContext();
                Sound.getInstance(context).playSound(SoundType.COLOR_WIN);
            }

            @Override
            public void onColoringLoadFailed(String errorMessage) {
                Log.i(TAG, "onColoringLoadFailed: " + errorMessage);
            }

            @Override
            public void onColoringFirstStart() {
                analytics.sendFirstLevel(imageModel.getPicName());
            }

            @Override
            public void onColoringStart() {
                analytics.startColoringSession(imageModel.getPicName(), getPercentOfColoringProgress());
                // Hides the loading cover once coloring actually starts.
                findViewById(R.id.loadingBack).setVisibility(View.GONE);
            }

            @Override
            public void onPaletteItemSelect(boolean isManualSelect, int index) {
                // Only automatic palette selections play the click sound.
                if (!isManualSelect) {
                    final Context context = ColoringActivity.this.getApplicationContext();
                    Sound.getInstance(context).playSound(SoundType.CLICK);
                }
            }

            @Override
            public void onZoomClick() {
                Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
            }

            @Override
            public void getCountOfZoneGroups(int count) {
                // The zone-group count sets the progress bar's maximum, and each coloured-group
                // report sets its value.
                if (coloringProgressBar != null) {
                    coloringProgressBar.setMax(count);
                }
            }

            @Override
            public void getCountOfColoredZoneGroups(int count) {
                if (coloringProgressBar != null) {
                    coloringProgressBar.setProgress(count);
                }
            }

            @Override
            public void hitPoint(IItemStuff option, float x, float y) {
            }

            @Override
            public void buttonZoomVisibility(boolean visibility) {
                if (zoomBtn != null) {
                    // The early returns skip view updates when the button is already in the
                    // requested state.
                    if (visibility) {
                        if (zoomBtn.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        zoomBtn.setVisibility(View.VISIBLE);
                        zoomBtn.setClickable(true);
                    } else {
                        if (zoomBtn.getVisibility() == View.INVISIBLE) {
                            return;
                        }
                        zoomBtn.setVisibility(View.INVISIBLE);
                        zoomBtn.setClickable(false);
                    }
                }
            }

            @Override
            public void onZoneColored(IItemStuff option) {
                // Logs on every coloured zone. The identity check against ConsumeType.BOMB makes
                // bomb colouring also vibrate.
                analytics.startColoringPicture(imageModel.getPicName(), getPercentOfColoringProgress());
                if (option == ConsumeType.BOMB) {
                    new VibrationUtils(ColoringActivity.this).vibrate();
                }
            }

            @Override
            public void getMainColorOfPicture(int color) {
            }
        };
    }

    /**
     * Click target for the zoom button, forwarded to the base class.
     */
    public void onZoomClick(View w) {
        onZoomButtonClick();
    }

    private int getStartConsumeBadgeValue(ConsumeLayout layout, String key) {
        // Returns the stored count for the key, falling back to the layout's starting value; if
        // prefs is null it returns 1.
        return prefs != null ? prefs.getInt(key, layout.getBadgeStartingValue()) : 1;
    }

    private void saveCounters() {
        // Writes the three counts under the fixed keys shown, committing each synchronously before
        // the next.
        prefsEditor.putInt("hintsCount", btnHint.getCurrentBadgeValue());
        prefsEditor.commit();

        prefsEditor.putInt("wandsCount", btnWand.getCurrentBadgeValue());
        prefsEditor.commit();

        prefsEditor.putInt("bombsCount", btnBomb.getCurrentBadgeValue());
        prefsEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the palette's current colour when it is non-zero, then refreshes the image.
        int color = palette.getCurrColor();
        if (color != 0) {
            coloring.colorSet(color);
        }
        updateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the coloring bitmap after the base teardown; it is skipped if loading never
        // created coloring.
        if (coloring != null) {
            coloring.recycleBitmap();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // cancel(false) marks the loader cancelled without interrupting a running background step.
        cancelTask();
    }

    private void cancelTask() {
        // Does nothing if the loader was never created.
        if (initGameAsync == null) return;
        initGameAsync.cancel(false);
    }

    public void goBack(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        cancelTask();
        finish();
    }

    private void setCustomPaletteListener() {
        // Installed by startGame, so palette clicks reach this listener only after loading. A
        // normal click logs the 1-based position (counter + 1), while a silent click only applies
        // the colour.
        palette.setPaletteListener(new PaletteListener() {
            @Override
            public void onButtonClick(int color, int counter) {
                onColorButtonClick(color, false);
                analytics.firstColorInPalette(imageModel.getPicName(), counter + 1);
            }

            @Override
            public void onSilentButtonClick(int color) {
                onColorButtonClick(color, true);
            }
        });
    }

    protected void WriteXML(String offlinePrefix) {
        // Saves the colour nodes built by the base class to a file named by the prefix plus the
        // zone name, for example "online_" + "z12" gives "online_z12".
        ArrayList colorNodes = buildXMLNodes();
        new XMLMonk().writeXML(this, offlinePrefix + imageModel.getZoneName(), null, colorNodes);
    }

    private void startGame() {
        // An already finished picture opens straight to the share panel with the view and
        // consumables disabled; otherwise the palette, progress bar and buttons are shown.
        if (coloring.checkColorsEnd()) {
            shareLayout.show();
            shareLayout.moveUp();

            coloringView.setEnabled(false);
            coloringProgressBar.setVisibility(View.INVISIBLE);

            btnHint.hide();
            btnHint.setActiveState(false);

            btnBomb.hide();
            btnWand.hide();

            // The back button's end-state background marks a finished picture.
            backButton.setBackgroundResource(R.drawable.back_end_selector);
        } else {
            coloringProgressBar.setVisibility(View.VISIBLE);
            coloringView.setEnabled(true);

            paletteLayout.show();
            paletteLayout.moveUp();

            btnHint.show();
            btnHint.setActiveState(false);

            btnBomb.show();
            btnWand.show();
        }

        setCustomPaletteListener();
    }

    protected void endGame() {
        if (imageModel != null) {
            analytics.sendFirstLevelFinish(imageModel.getPicName());
        }
        coloringProgressBar.setVisibility(View.INVISIBLE);

        // Zooms out before the palette leaves.
        onZoomButtonClick();

        btnHint.hide();
        btnHint.setActiveState(false);

        btnBomb.hide();
        btnWand.hide();

        backButton.setBackgroundResource(R.drawable.back_end_selector);
        coloringView.setEnabled(false);

        // Chained animations: the palette slides down and hides, and only when that ends does the
        // share panel slide up. It is enabled at the end of its own animation, so its buttons
        // cannot be tapped mid-move.
        paletteLayout.setListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                paletteLayout.disable();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                paletteLayout.hide();

                shareLayout.show();
                shareLayout.setListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        shareLayout.enable();
                    }
                });
                shareLayout.moveUp();
            }
        });
        paletteLayout.moveDown();
        // The palette is disabled right away as well, not only when its animation starts.
        paletteLayout.disable();

        dropConfetti();
    }

    public void dropConfetti() {
        final Context context = ColoringActivity.this.getApplicationContext();
        Sound.getInstance(context).playSound(SoundType.WIN);
        ConfettiParticle confettiParticle = new ConfettiParticle();
        List<Integer> colors = new ArrayList<>();
        // Collects the colour of each zone group so the confetti uses the picture's own palette.
        for (int i = 0; i < coloring.getGroups().size(); i++) {
            colors.add(coloring.getGroups().get(i).getColor());
        }
        confettiParticle.dropConfetti(colors, findViewById(R.id.viewKonfetti));
    }

    public void clean(View v) {
        final Context context = ColoringActivity.this.getApplicationContext();
        Sound.getInstance(context).playSound(SoundType.CLICK);
        // Resetting asks for confirmation; the negative button only dismisses the dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(R.string.reset_message);
        b.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Restores the view, the buttons and the progress bar, then resets and redraws the
                // coloring. This part is skipped if coloring is null, but the panel animations
                // below still run.
                if (coloring != null) {
                    coloringView.setEnabled(true);
                    btnHint.show();

                    btnBomb.show();
                    btnWand.show();

                    coloringProgressBar.setVisibility(View.VISIBLE);

                    resetColoring();
                    updColoringView();

                    backButton.setBackgroundResource(R.drawable.back_selector);
                }

                // Reverses the endGame chain: the share panel slides down and hides, then the
                // palette slides up and is enabled once its animation ends.
                shareLayout.setListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        shareLayout.disable();
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        shareLayout.hide();

                        paletteLayout.setListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                paletteLayout.enable();
                            }
                        });
                        paletteLayout.show();
                        paletteLayout.moveUp();
                    }
                });
                shareLayout.moveDown();
                dialog.dismiss();
                Toast.makeText(ColoringActivity.this.getApplicationContext(), getString(R.string.reset_done_message), Toast.LENGTH_LONG).show();
            }
        });
        b.setNegativeButton(R.string.reset_no, (dialog, which) -> dialog.dismiss());

        b.create().show();
    }

    public void save(View v) {
        final Context context = ColoringActivity.this.getApplicationContext();
        Sound.getInstance(context).playSound(SoundType.CLICK);
        save();
    }

    private void save() {
        // Hands the current bitmap to the tools manager; onRequestPermissionsResult calls this
        // again after a write permission request.
        new ToolsManagerCustom(this).save(coloring.getBitmap());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // write storage permission request
            case ToolsManagerCustom.PERMISSION_WRITE_REQUEST: {
                // Treats the permission as granted only when a result exists and the first entry
                // is granted. save runs again whatever the result.
                FileUtil.setPermissionWriteDenied(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                save();
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void rate(View v) {
        final Context context = ColoringActivity.this.getApplicationContext();
        Sound.getInstance(context).playSound(SoundType.CLICK);
        // Logs the rate action before opening the rating flow.
        analytics.rate("Coloring");
        new ToolsManagerCustom(this).setAppCompatActivity(this).rate();
    }

    //Реклама
    private void initAds() {
        // Ads stay on only while there is no subscription. A banner is loaded only in that case,
        // and hidden otherwise.
        MyApplication.getInstance().setShowAds(MyApplication.getInstance().getCurrentSubscribeType() == SubscribeType.NONE);

        // Also called from the billing listener after a purchase, so it both loads the banner and
        // hides it for subscribers.
        AdView mAdView = findViewById(R.id.adView);
        if (MyApplication.getInstance().getShowAds()) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(AdRequestGetter.getAdRequest());
            mAdView.setAdListener(new AdListenerCustom(AdType.BANNER).setAnalytics(analytics));
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    private void initRewarded() {
        // Without ads, rewardedHint stays null; showUnlockSubscribeDialog checks for that.
        if (MyApplication.getInstance().getShowAds()) {
            rewardedHint = RewardedFactory.getRewarded(getApplicationContext(), this, RewardedType.HINT);
        }
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onRewardedComplete(RewardedType type) {
        // Logs the reward, then restarts the hint timer, adds the rewarded recharge amount to the
        // badge and reports that amount in a toast.
        analytics.consumeBuy(type.toString(), imageModel.getPicName());
        switch (type) {
            case HINT: {
                btnHint.timerReset();
                btnHint.incCount(btnHint.getRewardedRechargeValue());
                rewardedHint.showToast(palette, btnHint.getRewardedRechargeValue());
                break;
            }
        }
    }

    @Override
    public void onRewardedVideoLoaded(RewardedType type) {

    }

    @Override
    public void showRewardedDialog(RewardedType type) {

    }

    @Override
    public void showCanceledRewardedDialog(RewardedType type) {
        // A cancelled video opens a dialog for that reward type, and a video that is not loaded
        // yet opens the not-ready dialog.
        RewardedCancelDialog.createDialog().setRewardedType(type).show(this);
    }

    @Override
    public void showVideoNotReadyDialog(RewardedType type) {
        RewardedNotReadyDialog.createDialog().show(this);
    }

    private void showUnlockSubscribeDialog() {
        // The unlock dialog closes after either choice; VIDEO plays a rewarded video only if one
        // was created.
        UnlockHintsDialog dialog = UnlockHintsDialog.showDialog(this);
        dialog.setUnlockHintsDialogCallback(type -> {
            final Context context = ColoringActivity.this.getApplicationContext();
            Sound.getInstance(context).playSound(SoundType.CLICK);
            switch (type) {
                case VIDEO:
                    if (rewardedHint != null) {
                        rewardedHint.showRewardedVideo();
                    }
                    dialog.dismiss();
                    break;
                case SUBSCRIBE:
                    showSubscribeDialog();
                    dialog.dismiss();
                    break;
            }
        });
    }

    private void showSubscribeDialog() {
        BillingDataSource billing = MyApplication.getInstance().getBilling();
        // Shows the three weekly prices fetched from billing. The chosen SKU starts a subscription
        // flow that also receives the current subscribe id.
        SubscribeDialog.newInstance(
                billing.getPrice(SubscribeType.BRONZE_WEEK.getSku()),
                billing.getPrice(SubscribeType.SILVER_WEEK.getSku()),
                billing.getPrice(SubscribeType.GOLD_WEEK.getSku())
        ).setSubscribeDialogCallback(type -> {
            final Context context = ColoringActivity.this.getApplicationContext();
            Sound.getInstance(context).playSound(SoundType.CLICK);
            MyApplication.getInstance().getBilling().launchBillingFlow(
                    ColoringActivity.this,
                    SkuType.SUBS,
                    type.getSku(),
                    MyApplication.getInstance().getCurrentSubscribeId()
            );
        }).show(this);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void consumersSubscribe(SubscribeType type) {
        // Bronze and silver tiers lift only the hint counter and re-check its callback, while gold
        // tiers lift all three. Any other type, including NONE, changes nothing.
        switch (type) {
            case BRONZE_MONTH:
            case BRONZE_WEEK:
            case SILVER_MONTH:
            case SILVER_WEEK:
                btnHint.disableCounter();
                btnHint.checkForCallback(true);
                break;

            case GOLD_MONTH:
            case GOLD_WEEK:
                btnHint.disableCounter();
                btnBomb.disableCounter();
                btnWand.disableCounter();
                break;
        }
    }
}
