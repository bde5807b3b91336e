/*
 * Runs the category browser: a top slider pager, a tabbed pager of picture categories, a banner
 * ad, and the gate that decides whether a tapped picture opens at once, after a rewarded video, or
 * only after a subscription. onCreate builds the views once. onStart rebuilds the three
 * subscription clients and the rewarded client and re-applies the ad state each time the screen
 * returns. Shared state lives in the MyApplication singleton: the current subscription type and
 * id, the showAds flag and the chosen ImageModel that ColoringActivity reads. Subscription
 * callbacks update that state, force the category pager to refresh and re-run initAds.
 */
package com.dalrelio.coloringbynumbersmandala;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.utils.Sound;
import com.dalrelio.coloringbynumbersmandala.category.CategoryImageListener;
import com.dalrelio.coloringbynumbersmandala.category.CategoryPagerAdapter;
import com.dalrelio.coloringbynumbersmandala.dialog.PPDialog;
import com.dalrelio.coloringbynumbersmandala.notification.AlarmHelper;
import com.dalrelio.coloringbynumbersmandala.rewarded.RewardedCore;
import com.dalrelio.coloringbynumbersmandala.rewarded.RewardedFactory;
import com.dalrelio.coloringbynumbersmandala.rewarded.RewardedListener;
import com.dalrelio.coloringbynumbersmandala.rewarded.RewardedType;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeCore;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeDialog;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeFactory;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeListener;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeType;
import com.dalrelio.coloringbynumbersmandala.toppager.TopPagerAdapter;
import com.dalrelio.coloringbynumbersmandala.unlock.UnlockPictureDialog;
import com.dalrelio.coloringbynumbersmandala.unlock.UnlockPictureType;
import com.dalrelio.coloringbynumbersmandala.util.ConsentAd;
import com.popkovanton.infinitepagerlib.InfiniteViewPager;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryActivity extends AppCompatActivity
    implements CategoryImageListener, ConsentAd.ConsentCallback, RewardedListener, SubscribeListener {

  /**
   * Thresholds handed to AppRate: the rate prompt becomes eligible only after 3 launches and 3
   * days since install.
   */
  private static final int RATE_ME_LAUNCHES = 3;
  private static final int RATE_ME_DAYS = 3;

  private SharedPreferences.Editor prefsEditor;
  /**
   * Read from "first_time_open_category" (default true) before initViewPager writes false there,
   * so it is true only while that key has never been saved.
   */
  boolean firstTimeOpen;
  private ViewPager viewPager;
  private CategoryPagerAdapter pagerAdapter;

  private ImageModel imageModel;

  /**
   * Rewarded client for unlocking one picture; replaced on every onStart.
   */
  private RewardedCore rewardedPictureOpen;

  private SubscribeCore subscribeBronze;
  private SubscribeCore subscribeSilver;
  private SubscribeCore subscribeGold;
  /**
   * Tier client picked last in the subscribe dialog; onActivityResult hands billing results to it.
   */
  private SubscribeCore currentSubscribe;
  boolean showDialog = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_category);
    // AlarmHelper observes this activity's lifecycle events.
    getLifecycle().addObserver(AlarmHelper.getInstance(this));
    // Order matters: preferenceInit creates prefsEditor and reads firstTimeOpen, both used by
    // initViewPager, and initTabs binds to the viewPager that initViewPager creates.
    preferenceInit();
    initRateMe();
    initTopPager();
    initViewPager();
    initTabs();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // initSubscribe releases earlier clients first, so repeated onStart calls do not pile up
    // connections; checkSubscribe then sets the ad flag from the stored tier before initAds
    // applies it.
    initSubscribe();
    checkSubscribe();
    initAds();
    initRewarded();
  }

  /**
   * Only NONE enables ads; BRONZE, SILVER, GOLD and any other value disable them.
   */
  private void checkSubscribe() {
    switch (MyApplication.getInstance().getSubscribeModel().getCurrentSubscribeType()) {
      case NONE:
        MyApplication.getInstance().setShowAds(true);
        break;
      case BRONZE:
      case SILVER:
      case GOLD:
      default:
        MyApplication.getInstance().setShowAds(false);
        break;
    }
  }

  private void initRateMe() {
    AppRate.with(this)
        .setInstallDays(RATE_ME_DAYS)
        .setLaunchTimes(RATE_ME_LAUNCHES)
        .monitor();
  }

  /**
   * Called by ConsentAd; repeats initAds' banner logic using the showAds flag at the time of the
   * call. INVISIBLE hides the banner but keeps its space in the layout.
   */
  @Override
  public void onConsentInit() {
    if (MyApplication.getInstance().getShowAds()) {
      AdView adView = findViewById(R.id.adView);
      adView.setVisibility(View.VISIBLE);
      adView.loadAd(MyApplication.getInstance().getAdRequest());
    } else {
      AdView adView = findViewById(R.id.adView);
      adView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * A new ConsentAd is created on each call with this activity as its callback, and the banner is
   * set immediately from the current flag rather than waiting for onConsentInit.
   */
  private void initAds() {
    ConsentAd consentAd = new ConsentAd(this);
    consentAd.init(this);
    if (MyApplication.getInstance().getShowAds()) {
      AdView adView = findViewById(R.id.adView);
      adView.setVisibility(View.VISIBLE);
      adView.loadAd(MyApplication.getInstance().getAdRequest());
    } else {
      AdView adView = findViewById(R.id.adView);
      adView.setVisibility(View.INVISIBLE);
    }
  }

  private void initRewarded() {
    rewardedPictureOpen =
        RewardedFactory.getRewarded(this, this, RewardedType.PICTURE_OPEN);
  }

  private void initTopPager() {
    InfiniteViewPager topViewPager = findViewById(R.id.infiniteSlider);
    topViewPager.setAdapter(
        new TopPagerAdapter(getSupportFragmentManager()));
  }

  /**
   * Page 1 is selected instead of the default page 0 when offline or on the first open. For
   * example, first launch online: page 1; next launch online: page 0; any launch offline: page 1.
   */
  private void initViewPager() {
    viewPager = findViewById(R.id.viewPager);
    pagerAdapter =
        new CategoryPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    if (!isOnline() || firstTimeOpen) {
      viewPager.setCurrentItem(1);
    }
    // Cleared after the check so later creations fall back to page 0 while online.
    prefsEditor.putBoolean("first_time_open_category", false);
    prefsEditor.apply();
  }

  /**
   * "first_time_open" is cleared only when a network is present, while "first_time_open_category"
   * is merely read here.
   */
  private void preferenceInit() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefsEditor = prefs.edit();
    prefsEditor.apply();

    if (isOnline()) {
      prefsEditor.putBoolean("first_time_open", false);
      prefsEditor.apply();
    }
    firstTimeOpen = prefs.getBoolean("first_time_open_category", true);
  }

  /**
   * True when the active network is connected or connecting; no active network gives false.
   */
  private boolean isOnline() {
    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  /**
   * Binds the tabs to the category pager and gives the first three tabs their own selector
   * backgrounds; any further tabs keep the default background.
   */
  private void initTabs() {
    TabLayout tabLayout = findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager, true);

    // Relies on the TabLayout's first child being the strip that holds one view per tab.
    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
    int tabsCount = vg.getChildCount();
    for (int j = 0; j < tabsCount; j++) {
      View tabViewChild = vg.getChildAt(j);
      if (tabViewChild != null) {
        // Padding is saved before the background change because setting a background drawable can
        // replace a view's padding with the drawable's own.
        int paddingStart = tabViewChild.getPaddingLeft();
        int paddingTop = tabViewChild.getPaddingTop();
        int paddingEnd = tabViewChild.getPaddingRight();
        int paddingBottom = tabViewChild.getPaddingBottom();
        switch (j) {
          case 0:
            ViewCompat.setBackground(
                tabViewChild,
                AppCompatResources.getDrawable(
                    tabViewChild.getContext(), R.drawable.tab_color_selector1));
            break;
          case 1:
            ViewCompat.setBackground(
                tabViewChild,
                AppCompatResources.getDrawable(
                    tabViewChild.getContext(), R.drawable.tab_color_selector2));
            break;
          case 2:
            ViewCompat.setBackground(
                tabViewChild,
                AppCompatResources.getDrawable(
                    tabViewChild.getContext(), R.drawable.tab_color_selector3));
            break;
          default:
            break;
        }
        // Restores the saved padding on every tab, including those left on the default background.
        ViewCompat.setPaddingRelative(tabViewChild, paddingStart, paddingTop, paddingEnd,
            paddingBottom);
      }
    }
  }

  /**
   * Gate for a tapped picture: if unlockedAll, open it; if it is not online or the tab is "my",
   * open it; if it is online but not available, show the subscribe dialog; if it is available but
   * not rewarded, offer video or subscription; if it is available and rewarded, open it. The
   * analytics key is the tab and picture name joined by an underscore.
   */
  @Override
  public void onImageClick(ImageModel imageModel, String tabCategory, boolean isPopularCategory) {
    Sound.playSound(Sound.SoundType.CLICK);
    // Kept so the rewarded and subscription paths open this same picture later.
    this.imageModel = imageModel;
    Map<String, String> parameters = new HashMap<>();
    parameters.put("category_picId", tabCategory + "_" + imageModel.getPicName());
    FlurryAgent.logEvent("Category_Image_Click", parameters);

    if (isPopularCategory) {
      // A popular-category tap also scrolls the pager to page 1, animated.
      viewPager.setCurrentItem(1, true);
    }

    if (!imageModel.isUnlockedAll()) {
      if (imageModel.isOnline() && !tabCategory.equals("my")) {
        if (!imageModel.isAvailable()) {
          showSubscribeDialog(null);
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
    showSubscribeDialog(null);
  }

  /**
   * The picture travels through MyApplication instead of intent extras, so it must be set before
   * the activity starts.
   */
  private void startColoringActivity() {
    Intent intent = new Intent(CategoryActivity.this, ColoringActivity.class);
    MyApplication.getInstance().setImageModel(imageModel);
    startActivity(intent);
  }

  /**
   * Its public (View) signature fits an android:onClick attribute in a layout.
   */
  public void onSubscribeButtonClick(View view) {
    Sound.playSound(Sound.SoundType.CLICK);
    FlurryAgent.logEvent("Top_Slider_Subscribe_Click");
    showSubscribeDialog(null);
  }

  @Override
  public void onShareClick() {
    Sound.playSound(Sound.SoundType.CLICK);
    share();
  }

  @Override
  public void onRateClick() {
    Sound.playSound(Sound.SoundType.CLICK);
    rate();
  }

  @Override
  public void onPromoClick(String packageName) {
    Map<String, String> parameters = new HashMap<>();
    parameters.put("promo_tag", packageName);
    FlurryAgent.logEvent("Top_Pager_Promo_Click", parameters);
    Sound.playSound(Sound.SoundType.CLICK);
    showMarket(packageName);
  }

  @Override
  public void onPPLinkClick() {
    PPDialog.showDialog(this);
  }

  /**
   * Builds a plain-text send intent whose body is the share text, a space, the store URL prefix
   * and this app's package name, and always shows it through a chooser.
   */
  private void share() {
    FlurryAgent.logEvent("Top_Pager_Category_Share_Click");
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    final String subject = getString(R.string.share_subject);
    final String body =
        getString(R.string.share_body)
            + " "
            + getString(R.string.market_url_details_prefix)
            + getPackageName();
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    shareIntent.putExtra(Intent.EXTRA_TEXT, body);
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
  }

  /**
   * Two-step prompt: "yes" leads to a dialog offering the store page, "no" leads to a dialog
   * offering an email. Each first-level button shows the follow-up dialog and then dismisses the
   * first one.
   */
  public void rate() {
    FlurryAgent.logEvent("Top_Pager_Category_Rate_Click");
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.rate_like);
    builder.setNegativeButton(
        R.string.rate_like_no,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(final DialogInterface dialogInterface, int i) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(CategoryActivity.this);
            builder2.setMessage(R.string.rate_mail);
            builder2.setNegativeButton(
                R.string.rate_mail_no,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                  }
                });
            builder2.setPositiveButton(
                R.string.rate_mail_yes,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    showMail();
                    dialogInterface.dismiss();
                  }
                });
            builder2.create().show();
            showDialog = true;
            dialogInterface.dismiss();
          }
        });
    builder.setPositiveButton(
        R.string.rate_like_yes,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(CategoryActivity.this);
            builder2.setMessage(R.string.rate_market);
            builder2.setNegativeButton(
                R.string.rate_market_no,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                  }
                });
            builder2.setPositiveButton(
                R.string.rate_market_yes,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    showMarket(getPackageName());
                    dialogInterface.dismiss();
                  }
                });
            builder2.create().show();
            showDialog = true;
            dialogInterface.dismiss();
          }
        });
    builder.create().show();
  }

  /**
   * Subject and body are percent-encoded with Uri.encode so spaces or "&" in the strings cannot
   * break the mailto query. ACTION_SENDTO with a mailto URI matches only apps that handle mailto.
   */
  private void showMail() {
    Uri uri =
        Uri.parse(
            "mailto:"
                + getString(R.string.mail_email)
                + "?subject="
                + Uri.encode(getString(R.string.mail_subject))
                + "&body="
                + Uri.encode(getString(R.string.mail_body)));

    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(uri);
    startActivity(Intent.createChooser(intent, "Send email"));
  }

  /**
   * This uses the market: scheme; without an app that handles it, nothing opens.
   */
  private void showMarket(String packageName) {
    // Serves both this app's own page (from rate) and promo package names from the top pager.
    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
    rateIntent.setData(Uri.parse("market://details?id=" + packageName));
    try {
      startActivity(rateIntent);
    } catch (ActivityNotFoundException e) {
      // no app handles the market scheme
    }
  }

  /**
   * Any successful reward opens the picture saved by the last onImageClick, whatever the type; a
   * failed reward does nothing.
   */
  @Override
  public void onRewardedComplete(RewardedType type, boolean result) {
    if (result) {
      startColoringActivity();
    }
  }

  /**
   * VIDEO tags the rewarded client with the picture name and plays the video, and its outcome
   * arrives in onRewardedComplete; SUBSCRIBE opens the tier dialog. Both options close the unlock
   * dialog.
   */
  private void showUnlockSubscribeDialog() {
    UnlockPictureDialog dialog = UnlockPictureDialog.showDialog(this);
    dialog.setUnlockPictureDialogCallback(
        new UnlockPictureDialog.UnlockPictureDialogCallback() {
          @Override
          public void onUnlockPictureDialogTypeSelect(UnlockPictureType type) {
            Sound.playSound(Sound.SoundType.CLICK);
            switch (type) {
              case VIDEO:
                rewardedPictureOpen.setPictureName(imageModel.getPicName());
                rewardedPictureOpen.showRewardedVideo();
                dialog.dismiss();
                break;
              case SUBSCRIBE:
                showSubscribeDialog(null);
                dialog.dismiss();
                break;
              default:
                break;
            }
          }
        });
  }

  /**
   * Releases any existing clients, then creates all three tiers with the same license key and this
   * activity as their listener.
   */
  private void initSubscribe() {
    subscribeRelease();
    subscribeBronze = SubscribeFactory.getSubscribe(SubscribeType.BRONZE, this);
    subscribeBronze.init(getString(R.string.license_key), this);
    subscribeSilver = SubscribeFactory.getSubscribe(SubscribeType.SILVER, this);
    subscribeSilver.init(getString(R.string.license_key), this);
    subscribeGold = SubscribeFactory.getSubscribe(SubscribeType.GOLD, this);
    subscribeGold.init(getString(R.string.license_key), this);
  }

  /**
   * On success, stores the tier and id app-wide, turns ads off and forces the category pager to
   * refresh so locked pictures update. initAds runs in both branches.
   */
  @Override
  public void checkSubscribedOnInitialized(boolean result, SubscribeType type, String subscribeId) {
    if (result) {
      MyApplication.getInstance().getSubscribeModel().setCurrentSubscribeType(type);
      MyApplication.getInstance().getSubscribeModel().setCurrentSubscribeId(subscribeId);
      MyApplication.getInstance().setShowAds(false);
      pagerAdapter.categoryPagerUpdateOnlineForce();
      initAds();
    } else {
      initAds();
    }
  }

  /**
   * After a purchase: stores the tier (the id is not updated here), hides ads, refreshes the
   * pager, shows a toast, then releases and recreates all three clients.
   */
  @Override
  public void onSubscribedCallback(SubscribeType type) {
    FlurryAgent.logEvent("Coloring_Screen_Subscribe_Success");
    MyApplication.getInstance().getSubscribeModel().setCurrentSubscribeType(type);
    MyApplication.getInstance().setShowAds(false);
    pagerAdapter.categoryPagerUpdateOnlineForce();
    showToast(getString(R.string.subscribe_text));
    initSubscribe();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    subscribeRelease();
  }

  /**
   * Only bronze is null-checked because initSubscribe assigns all three together, so a non-null
   * bronze means the other two exist.
   */
  private void subscribeRelease() {
    if (subscribeBronze != null) {
      subscribeBronze.release();
      subscribeSilver.release();
      subscribeGold.release();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Billing results go to the tier chosen last; when it returns false, the default handling
    // runs.
    if (!currentSubscribe.handelResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Every caller here passes null for the tier list. Per tier: a user on a different paid tier
   * gets updateSubscribe with the current id; a user on NONE or the same tier gets a plain
   * subscribe. For example, SILVER tapping GOLD updates through the gold client with silver's id,
   * and NONE tapping GOLD subscribes. The two conditions are complementary, so each tap makes
   * exactly one call. currentSubscribe is set first so onActivityResult can route the result.
   */
  private void showSubscribeDialog(ArrayList<SubscribeType> list) {
    final SubscribeDialog dialog = SubscribeDialog.showDialog(CategoryActivity.this);
    dialog.setSubscribeTypeArrayList(list);
    dialog.setSubscribeDialogCallback(
        new SubscribeDialog.SubscribeDialogCallback() {
          @Override
          public void onSubscribeTypeSelect(SubscribeType type) {
            Sound.playSound(Sound.SoundType.CLICK);
            SubscribeType currentType =
                MyApplication.getInstance().getSubscribeModel().getCurrentSubscribeType();
            String currentSubscribeId =
                MyApplication.getInstance().getSubscribeModel().getCurrentSubscribeId();
            switch (type) {
              case BRONZE:
                currentSubscribe = subscribeBronze;
                if (currentType != SubscribeType.NONE && currentType != type) {
                  FlurryAgent.logEvent("Update_Subscribe_To_Bronze_Click");
                  subscribeBronze.updateSubscribe(CategoryActivity.this, currentSubscribeId);
                }
                if (currentType == SubscribeType.NONE || currentType == type) {
                  FlurryAgent.logEvent("Subscribe_Bronze_Click");
                  subscribeBronze.subscribe(CategoryActivity.this);
                }
                dialog.dismiss();
                break;
              case SILVER:
                currentSubscribe = subscribeSilver;
                if (currentType != SubscribeType.NONE && currentType != type) {
                  FlurryAgent.logEvent("Update_Subscribe_To_Silver_Click");
                  subscribeSilver.updateSubscribe(CategoryActivity.this, currentSubscribeId);
                }
                if (currentType == SubscribeType.NONE || currentType == type) {
                  FlurryAgent.logEvent("Subscribe_Silver_Click");
                  subscribeSilver.subscribe(CategoryActivity.this);
                }
                dialog.dismiss();
                break;
              case GOLD:
                currentSubscribe = subscribeGold;
                if (currentType != SubscribeType.NONE && currentType != type) {
                  FlurryAgent.logEvent("Update_Subscribe_To_Gold_Click");
                  subscribeGold.updateSubscribe(CategoryActivity.this, currentSubscribeId);
                }
                if (currentType == SubscribeType.NONE || currentType == type) {
                  FlurryAgent.logEvent("Subscribe_Gold_Click");
                  subscribeGold.subscribe(CategoryActivity.this);
                }
                dialog.dismiss();
                break;
              default:
                break;
            }
          }
        });
  }

  private void showToast(String message) {
    Toast.makeText(CategoryActivity.this, message, Toast.LENGTH_SHORT).show();
  }
}
