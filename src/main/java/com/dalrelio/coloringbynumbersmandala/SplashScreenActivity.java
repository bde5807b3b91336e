/*
 * Shows the splash layout full screen while it initializes mobile ads, prepares the interstitial
 * when ads are enabled and starts an XMLParser task on the thread pool. getImageModels receives
 * the parsed lists. If either list is non-empty, both are stored in MyApplication and
 * CategoryActivity is launched after a delay, closing the splash; if both are empty, the splash
 * stays.
 */
package com.dalrelio.coloringbynumbersmandala;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.model.CategoryTab;
import com.dalrelio.coloringbynumbersmandala.notification.AlarmHelper;
import com.dalrelio.coloringbynumbersmandala.parser.ImageModelListGetter;
import com.dalrelio.coloringbynumbersmandala.parser.XMLParser;
import com.dalrelio.coloringbynumbersmandala.util.InterstitialManager;

import java.util.ArrayList;

public class SplashScreenActivity extends AppCompatActivity implements ImageModelListGetter {

  /**
   * Delay in milliseconds, counted from when the data arrives, not from onCreate.
   */
  private static final int SPLASH_DISPLAY_LENGTH = 2000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splashscreen);
    getLifecycle().addObserver(AlarmHelper.getInstance(this));
    initAds();
    initInterstitial();
    new XMLParser(this, this)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void initAds() {
    MobileAds.initialize(this, initializationStatus -> {
    });
  }

  private void initInterstitial() {
    if (MyApplication.getInstance().getShowAds()) {
      // Called only to create the shared instance early; skipped when ads are off.
      InterstitialManager.getInstance(this);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    hideUI();
  }

  /**
   * Sticky immersive mode: the bars stay hidden and reappear only briefly after a swipe.
   */
  private void hideUI() {
    getWindow()
        .getDecorView()
        .setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  @Override
  public void getImageModels(ArrayList<ImageModel> imageModels,
      ArrayList<CategoryTab> categoryTabs) {
    if (!imageModels.isEmpty() || !categoryTabs.isEmpty()) {
      MyApplication.getInstance().setImageModels(imageModels);
      MyApplication.getInstance().setCategoryTabs(categoryTabs);
      startActivity();
    }
  }

  private void startActivity() {
    // The Handler is tied to the calling thread's looper, and finish removes the splash from the
    // back stack.
    new Handler().postDelayed(() -> {
      startActivity(new Intent(SplashScreenActivity.this, CategoryActivity.class));
      finish();
    }, SPLASH_DISPLAY_LENGTH);
  }
}
