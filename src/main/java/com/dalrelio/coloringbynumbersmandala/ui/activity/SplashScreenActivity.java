/*
 * Shows a splash screen while it sets up analytics, push-notification data, ads and the
 * interstitial manager. It then parses the image catalog on the thread pool through XMLParser.
 * When the parser reports images or categories through getImageModels, both lists are stored on
 * the application singleton. After a two-second delay posted on the handler, CategoryActivity is
 * started and the splash finishes.
 */
package com.dalrelio.coloringbynumbersmandala.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.MobileAds;
import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ads.interstitial.InterstitialManager;
import com.dalrelio.coloringbynumbersmandala.analytics.GameAnalyticsLogSend;
import com.dalrelio.coloringbynumbersmandala.model.CategoryTab;
import com.dalrelio.coloringbynumbersmandala.notification.AlarmHelper;
import com.dalrelio.coloringbynumbersmandala.parser.ImageModelListGetter;
import com.dalrelio.coloringbynumbersmandala.parser.XMLParser;

import java.util.ArrayList;

public class SplashScreenActivity extends AppCompatActivity implements ImageModelListGetter {

  private final static String TAG = SplashScreenActivity.class.getSimpleName();

  /**
   * Delay in milliseconds between the catalog arriving and the category screen opening.
   */
  private static final int SPLASH_DISPLAY_LENGTH = 2000;

  /**
   * Created while the activity is constructed on the main thread, so the delayed launch runs on
   * that thread. onDestroy clears this same handler.
   */
  private final Handler handler = new Handler();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splashscreen);

    initGameAnalytics();
    getIntentFromNotification();
    // AlarmHelper becomes a lifecycle observer and receives this activity's lifecycle events from
    // here on.
    getLifecycle().addObserver(AlarmHelper.getInstance(this));
    initAds();
    initInterstitial();

    //load xml

    new XMLParser(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }


  private void initGameAnalytics() {
    GameAnalyticsLogSend gameAnalyticsLogSend = new GameAnalyticsLogSend();
    gameAnalyticsLogSend.init(this);
  }

  private void getIntentFromNotification() {
    Intent intent = getIntent();
    // Any non-null launch intent triggers the call, not only one that came from a notification.
    if (intent != null) {
      AppsFlyerLib.getInstance().sendPushNotificationData(this);
    }
  }

  private void initAds() {
    // The completion callback is empty, so the initialization status is ignored.
    MobileAds.initialize(this, initializationStatus -> {
    });
  }


  private void initInterstitial() {
    // The interstitial manager is created only when ads are enabled for the user.
    if (MyApplication.getInstance().getShowAds()) {
      InterstitialManager.getInstance(this);
    }
  }



  @Override protected void onDestroy() {
    // A screen left during the delay opens nothing.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Runs after onCreate has set the content view, so the flags apply to the inflated window.
    // IMMERSIVE_STICKY hides the bars again after the user swipes them in.
    hideUI();
  }

  private void hideUI() {
    getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }


  @Override public void getImageModels(ArrayList<ImageModel> imageModels, ArrayList<CategoryTab> categoryTabs) {
    // Launches when at least one list has entries. If both are empty, the splash stays on screen
    // and nothing is opened.
    if (!imageModels.isEmpty() || !categoryTabs.isEmpty()) {
      MyApplication.getInstance().setImageModels(imageModels);
      MyApplication.getInstance().setCategoryTabs(categoryTabs);
      startActivity();
    }
  }

  /**
   * Posting rather than starting at once keeps the splash visible for SPLASH_DISPLAY_LENGTH.
   */
  private void startActivity() {
    //show splash some time
    handler.postDelayed(() -> {
            Intent mainIntent = new Intent(SplashScreenActivity.this, CategoryActivity.class);
            startActivity(mainIntent);
            // Finishing removes the splash from the back stack, so Back from the categories screen
            // does not return here.
            finish();
        }, SPLASH_DISPLAY_LENGTH);
  }
}
