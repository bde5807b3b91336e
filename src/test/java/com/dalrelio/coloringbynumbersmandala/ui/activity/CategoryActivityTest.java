/*
 * Tests the category screen as reached through AppStart.toCategoryScreen, with ContentServer as
 * proxy for the catalogue, thumbnails and promo content. open waits until both the mandala and
 * offline grids show thumbnails with no progress. The helpers find a tab's grid through its
 * CategoryFragment's gCategory argument and read or tap items by adapter position. After each test
 * Glide is torn down, recorded purchases are cleared and the server is stopped, so image loads,
 * subscriptions and the proxy do not carry into the next test.
 */
package com.dalrelio.coloringbynumbersmandala.ui.activity;

import static com.dalrelio.coloringbynumbersmandala.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeType;
import com.dalrelio.coloringbynumbersmandala.ui.fragment.CategoryFragment;
import com.dalrelio.coloringbynumbersmandala.ui.fragment.TopPagerFragmentShareRate;
import com.dalrelio.stubs.ContentServer;
import com.example.promo.interstitial.controller.InterstitialController;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The category screen as the splash screen opens it, with the catalogue, thumbnails and promo from the content server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private ContentServer server;
    private CategoryActivity category;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start().useAsProxy();
    }

    @After
    public void closeApp() {
        Glide.tearDown();
        BillingClient.clearPurchases();
        server.stop();
    }

    private void open() throws InterruptedException {
        category = AppStart.toCategoryScreen();
        // Waits at most 500 tries of 10 ms; if a tab's fragment is not attached yet, grid throws,
        // which ends the wait with a failure rather than a retry.
        waitFor(500, () -> loaded("mandala") && loaded("offline"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView grid(String tab) {
        for (Fragment f : category.getSupportFragmentManager().getFragments()) {
            // requireArguments throws if a CategoryFragment has no arguments; the match is on the
            // tab name passed in.
            if (f instanceof CategoryFragment && tab.equals(f.requireArguments().getString("gCategory"))) {
                return f.requireView().findViewById(R.id.rvSelection);
            }
        }
        throw new AssertionError("no grid " + tab);
    }

    private View item(String tab, int position) {
        // findViewHolderForAdapterPosition is null for positions not laid out, so only on-screen
        // items can be read or tapped.
        return grid(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Every laid out item has its thumbnail and no progress. */
    private boolean loaded(String tab) {
        RecyclerView grid = grid(tab);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (((ImageView) item.findViewById(R.id.imgCategoryItem)).getDrawable() == null
                    || item.findViewById(R.id.progress).getVisibility() != View.GONE) {
                return false;
            }
        }
        // An empty grid counts as not loaded, so the wait goes on until items appear.
        return grid.getChildCount() > 0;
    }

    /** The markers an item shows: lock, rewarded video, countdown. */
    private String markers(String tab, int position) {
        View item = item(tab, position);
        TextView timer = item.findViewById(R.id.availableTimer);
        // Builds a space-separated label: lock when the lock image has a drawable, video when the
        // rewarded marker is visible, and timer when the countdown is visible and reads like
        // 23:59:07. trim drops the trailing space, so an item with no markers gives an empty
        // string.
        return ((((ImageView) item.findViewById(R.id.lockMarker)).getDrawable() != null ? "lock " : "")
                + (item.findViewById(R.id.rewardedVideoMarker).getVisibility() == View.VISIBLE ? "video " : "")
                + (timer.getVisibility() == View.VISIBLE && timer.getText().toString().matches("\\d+:\\d\\d:\\d\\d") ? "timer" : "")).trim();
    }

    private void tap(String tab, int position) {
        item(tab, position).findViewById(R.id.imgCategoryItem).performClick();
        idle();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) category.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The picture last tapped opens in the colouring screen, whose return may show the custom interstitial. */
    private ShadowActivity.IntentForResult assertColoringOpened(String picName) {
        // Colouring opens through startActivityForResult with request code 123, and
        // MyApplication's current image model must already be the tapped picture.
        ShadowActivity.IntentForResult started = shadowOf(category).getNextStartedActivityForResult();
        assertEquals(ColoringActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(123, started.requestCode);
        assertEquals(picName, MyApplication.getInstance().getImageModel().getPicName());
        return started;
    }

    @Test
    public void startShowsTheTabsAndGrids() throws Exception {
        open();

        TabLayout tabs = category.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Mandala", tabs.getTabAt(0).getText().toString());
        assertEquals("Offline", tabs.getTabAt(1).getText().toString());
        assertEquals("My pictures", tabs.getTabAt(2).getText().toString());
        // the first visit opens on the offline tab
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(loaded("mandala") && loaded("offline"));
    }

    @Test
    public void markersFollowTheFlags() throws Exception {
        open();

        // on the first start the first two online pictures are free for a while, the others locked
        assertEquals("video timer", markers("mandala", 0));
        assertEquals("video timer", markers("mandala", 1));
        assertEquals("lock", markers("mandala", 2));
        assertEquals("", markers("offline", 0));
    }

    @Test
    public void silverOrGoldSubscriptionHidesTheMarkersAndTheBanner() throws Exception {
        // The purchase is recorded before the screens open; the wait then covers the markers
        // clearing once the subscription has been found.
        BillingClient.recordPurchase(SubscribeType.GOLD_WEEK.getSku());
        open();
        waitFor(300, () -> markers("mandala", 0).isEmpty());

        for (int i = 0; i < 4; i++) {
            assertEquals("", markers("mandala", i));
        }
        // The banner is made invisible rather than gone, so it still takes its space.
        assertEquals(View.INVISIBLE, category.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void tapOpensOffersOrAsksToSubscribe() throws Exception {
        open();

        // An offline picture opens at once, a locked online picture shows SubscribeDialog, and a
        // picture free for a while offers the unlock dialog, whose video played to the end opens
        // it.
        tap("offline", 0);
        assertColoringOpened("pic_0.png");

        tap("mandala", 2);
        assertTrue(dialog("SubscribeDialog").getDialog().isShowing());
        dialog("SubscribeDialog").dismiss();

        tap("mandala", 0);
        dialog("UnlockPictureDialog").getDialog().findViewById(R.id.watchVideoButton).performClick();
        idle();
        // the rewarded video stand-in, watched to the end
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertColoringOpened("mandala_0.png");
    }

    @Test
    public void shareRateAndPrivacyOpen() throws Exception {
        open();
        View page = null;
        for (Fragment f : category.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopPagerFragmentShareRate) {
                page = f.requireView();
            }
        }
        ShadowActivity screen = shadowOf(category);

        page.findViewById(R.id.topPagerShare).performClick();
        // Share starts a chooser wrapping an ACTION_SEND whose text ends with the store details
        // query for this package.
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + category.getPackageName()));

        // "I like it", then "rate it"
        page.findViewById(R.id.topPagerRate).performClick();
        idle();
        // The first positive press answers the like question; the second agrees to rate, which
        // starts a view intent for the market URI of this package.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + category.getPackageName()), screen.getNextStartedActivity().getData());
        // with no app for the market scheme the screen stays
        shadowOf(category.getApplication()).checkActivities(true);
        page.findViewById(R.id.topPagerRate).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(category.isFinishing());

        // The privacy link shows PPDialog through the fragment manager.
        page.findViewById(R.id.privacyPolicyLink).performClick();
        idle();
        assertTrue(dialog("PPDialog").getDialog().isShowing());
    }

    @Test
    public void customInterstitialShowsOnReturnOnceCached() throws Exception {
        open();
        tap("offline", 0);
        ShadowActivity.IntentForResult coloring = assertColoringOpened("pic_0.png");
        // The colouring screen is built so its loading work runs; the wait is for
        // InterstitialController to cache a media link, after which a return may show the
        // interstitial.
        Robolectric.buildActivity(ColoringActivity.class, coloring.intent).setup();
        waitFor(500, () -> InterstitialController.getMediaLink() != null);

        // A cancelled result for the colouring request brings up InterstitialDialog; dismissing it
        // clears InterstitialController's shown flag.
        shadowOf(category).receiveResult(coloring.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(dialog("InterstitialDialog").getDialog().isShowing());
        dialog("InterstitialDialog").dismiss();
        idle();
        assertFalse(InterstitialController.isShow());
    }
}
