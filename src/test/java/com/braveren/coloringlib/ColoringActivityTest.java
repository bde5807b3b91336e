/*
 * Drives the colouring screen through Robolectric the way a user would. Each test starts from the
 * category screen, with the catalogue parsed while the stub content server runs, taps a picture
 * and waits until the colouring screen has loaded. Taps go through real touch events mapped from
 * picture pixels to view coordinates, colour choices through clicks on the palette's children, and
 * dialogs through their buttons. The checks read the screen's fields and views, toasts,
 * preferences and files. Process-wide singletons for ads, Glide and billing purchases are reset
 * around each test so that no test sees another's state.
 */
package com.braveren.coloringlib;

import static com.dalrelio.coloringbynumbersmandala.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.braveren.coloringlib.consume.ConsumeLayout;
import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.model.Zone;
import com.braveren.coloringlib.utils.FileUtil;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.NewProcess;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ads.interstitial.InterstitialManager;
import com.dalrelio.coloringbynumbersmandala.parser.XMLParser;
import com.dalrelio.coloringbynumbersmandala.ui.activity.CategoryActivity;
import com.dalrelio.coloringbynumbersmandala.ui.activity.ColoringActivity;
import com.dalrelio.stubs.ContentServer;
import com.example.promo.interstitial.controller.InterstitialController;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import nl.dionsegijn.konfetti.KonfettiView;

/**
 * The colouring screen as the category screen opens it, on the library: colour, tools, save and
 * resume, clean, subscriptions and ads. In the library's package to read the picture state
 * (ColoringLib's protected fields).
 */
@RunWith(RobolectricTestRunner.class)
public class ColoringActivityTest {

    /**
     * The stub content server, started for each test and stopped in stop().
     */
    private ContentServer server;
    private ActivityController<CategoryActivity> category;
    private ActivityController<ColoringActivity> controller;
    private ColoringActivity screen;

    /** The app as the splash screen leaves it: catalogue loaded, category screen up. */
    @Before
    public void openCategories() throws Exception {
        freshAds();
        server = ContentServer.start().useAsProxy();
        // An array, so the callback lambda can set a flag while the local stays effectively final.
        boolean[] loaded = {false};
        new XMLParser(MyApplication.getInstance(), (models, tabs) -> {
            MyApplication.getInstance().setImageModels(models);
            MyApplication.getInstance().setCategoryTabs(tabs);
            loaded[0] = true;
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(500, () -> loaded[0]);
        // setup() takes the category screen through create, start and resume.
        category = Robolectric.buildActivity(CategoryActivity.class).setup();
        // Runs what the resume posted to the main looper before the test taps anything.
        idle();
    }

    @After
    public void stop() throws Exception {
        // Reset again after the test so that no ad singleton leaks into the next one.
        freshAds();
        Glide.tearDown();
        server.stop();
        BillingClient.clearPurchases();
        // the answer to the storage request is process-wide: back to "not refused"
        FileUtil.setPermissionWriteDenied(true);
    }

    /** The ads singletons outlive the application of a test; each test starts as a fresh process. */
    private static void freshAds() throws ReflectiveOperationException {
        NewProcess.dropSingleton(InterstitialManager.class, "singleton");
        NewProcess.dropSingleton(MobileAds.class, "rewardedVideoAd");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageModel model(String picName) {
        // Throws NoSuchElementException when the catalogue has no picture of that name.
        return MyApplication.getInstance().getImageModels().stream().filter(m -> m.getPicName().equals(picName)).findFirst().get();
    }

    /** The progress a former visit left for the picture with these zones. */
    private static void savedState(String zoneName, String xml) throws Exception {
        // The file is named online_ plus the zones file name, for example online_zones_pic_5.xml
        // for pic_5, and lives in the app's private files.
        try (FileOutputStream out = MyApplication.getInstance().openFileOutput("online_" + zoneName, Context.MODE_PRIVATE)) {
            out.write(xml.getBytes());
        }
    }

    /** A tap on the picture in the grid, then the colouring screen it starts, loaded. */
    private void open(String picName) throws InterruptedException {
        // The click only starts the colouring screen by intent; start() picks that intent up.
        category.get().onImageClick(model(picName), "offline", false);
        start();
    }

    private void start() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each start() consumes exactly
        // one launch.
        Intent intent = shadowOf(category.get()).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), intent.getComponent().getClassName());
        // The category screen is paused and stopped as it would be under the new screen; leave()
        // later restarts it.
        category.pause().stop();
        controller = Robolectric.buildActivity(ColoringActivity.class, intent).setup();
        screen = controller.get();
        // The assertion after the wait makes a load that never completes fail here rather than at
        // a later step.
        waitFor(500, screen::isLoadComplete);
        assertTrue(screen.isLoadComplete());
    }

    /** The back button closes the screen and the category screen comes back. */
    private void leave() {
        view(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // The category screen receives RESULT_CANCELED with no data for the colouring screen's
        // intent, as after a back press.
        shadowOf(category.get()).receiveResult(controller.getIntent(), Activity.RESULT_CANCELED, null);
        category.restart().resume();
        idle();
    }

    private void tap(int x, int y) {
        TouchView view = screen.coloringView;
        Coloring coloring = screen.coloring;
        // The picture is taken to be fitted into the view at scale s and centred, and the +0.5
        // hits pixel centres. For example, a 1000 by 800 view and a 500 by 500 picture give s =
        // 1.6 with offsets 100 and 0, so pixel (10, 20) lands at (116.8, 32.8).
        float s = Math.min(view.getWidth() / (float) coloring.getWidth(), view.getHeight() / (float) coloring.getHeight());
        float vx = (view.getWidth() - coloring.getWidth() * s) / 2 + (x + 0.5f) * s;
        float vy = (view.getHeight() - coloring.getHeight() * s) / 2 + (y + 0.5f) * s;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make one tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, vx, vy, 0));
    }

    private ColorGroup group(int index) {
        return screen.coloring.getGroups().get(index);
    }

    private void tap(Zone zone) {
        tap(zone.getX(), zone.getY());
    }

    /**
     * Relies on palette child i selecting the colour of group i, then taps every zone of that
     * group.
     */
    private void colourGroup(int index) {
        screen.palette.getChildAt(index).performClick();
        for (Zone zone : group(index).getZones()) {
            tap(zone);
        }
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private static String badge(ConsumeLayout tool) {
        TextView badge = tool.findViewById(R.id.consume_badge);
        // A hidden badge reads as none, which the subscription test expects for unlimited tools.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "none";
    }

    private static String toast() {
        // Reads the text view inside the latest toast's own layout, for the toasts the screen
        // builds with that layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    private static DialogFragment dialog(AppCompatActivity activity, String tag) {
        // Idling first lets the pending fragment transaction commit, so findFragmentByTag can see
        // the dialog.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A button of the latest dialog (framework or AppCompat AlertDialog). */
    private static void press(int buttonId) {
        // android.R.id.button1 is the positive button; idling afterwards runs what the click
        // posted.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row-major with the bitmap width as stride, so two bitmaps of equal size compare pixel by
        // pixel.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void pictureIsColouredToTheEndThenRatedAndCleaned() throws Exception {
        open("pic_5.png");
        assertEquals(3, screen.palette.getChildCount());
        // With colour 0 selected, a tap on a zone of group 1 must leave that zone uncoloured.
        screen.palette.getChildAt(0).performClick();
        tap(group(1).getZones().get(0));
        assertEquals(0, screen.coloring.getColoredZonesCount());

        colourGroup(1);
        // A finished group disables its palette entry.
        assertFalse(screen.palette.getChildAt(1).isEnabled());
        colourGroup(0);
        colourGroup(2);
        // One second of looper time lets tasks posted with a delay run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, view(R.id.shareContainer).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.selectionPalette).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.hintBtn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.wandBtn).getVisibility());
        assertEquals(R.drawable.back_end_selector, shadowOf(view(R.id.back).getBackground()).getCreatedFromResId());
        assertTrue(((KonfettiView) view(R.id.viewKonfetti)).isActive());

        view(R.id.rateBtn).performClick();
        // The first press answers the like question and the second the store question; two
        // positive answers reach showMarket.
        press(android.R.id.button1);
        press(android.R.id.button1);
        assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());

        view(R.id.cleanBtn).performClick();
        press(android.R.id.button1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cleaning clears every zone, resets the selected colour to 0 and re-enables group 1's
        // palette entry.
        assertEquals(0, screen.coloring.getColoredZonesCount());
        assertEquals(0, screen.palette.getCurrColor());
        assertTrue(screen.palette.getChildAt(1).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.selectionPalette).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.hintBtn).getVisibility());
        assertEquals(R.drawable.back_selector, shadowOf(view(R.id.back).getBackground()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hintNeedsAColourZoomsToItsZoneAndWhenSpentOffersTheRewardedVideo() throws Exception {
        open("pic_13.png");
        ConsumeLayout hint = view(R.id.hintBtn);
        // Without a selected colour, the hint only shows a toast and keeps all three hints.
        hint.performClick();
        assertEquals(screen.getString(R.string.hint_choose_color), toast());
        assertEquals("3", badge(hint));

        screen.palette.getChildAt(2).performClick();
        hint.performClick();
        assertEquals(screen.getString(R.string.hint_find_color), toast());
        assertEquals("2", badge(hint));
        // The hint zone belongs to the selected colour's group.
        assertTrue(group(2).getZones().contains(screen.coloring.getHintZone()));
        assertEquals(View.VISIBLE, view(R.id.zoomBtn).getVisibility());
        // The zoom button hides itself once it has been used.
        view(R.id.zoomBtn).performClick();
        assertEquals(View.INVISIBLE, view(R.id.zoomBtn).getVisibility());

        hint.performClick();
        hint.performClick();
        assertEquals("0", badge(hint));
        // A click at zero opens UnlockHintsDialog; its video button and the positive press give
        // back three hints.
        hint.performClick();
        dialog(screen, "UnlockHintsDialog").getDialog().findViewById(R.id.watchVideoButton).performClick();
        press(android.R.id.button1);
        assertEquals("3", badge(hint));
        assertEquals(screen.getString(R.string.hint_added_toast, 3), toast());

        // spent again, one comes back when the half-hour countdown ends
        for (int i = 0; i < 3; i++) {
            hint.performClick();
        }
        // Only one hint returns, not the three that were spent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals("1", badge(hint));
    }

    @Test
    public void bombColoursAroundTheTapVibratesAndItsCountSurvivesARestart() throws Exception {
        open("pic_8.png");
        ConsumeLayout bomb = view(R.id.bombBtn);
        bomb.performClick();
        // A selected tool shows its icon scaled to 0.9; after use the scale returns to 1.
        assertEquals(0.9f, bomb.findViewById(R.id.icon_layout).getScaleX(), 0f);
        assertEquals(screen.getString(R.string.bomb_selected), toast());
        // At picture pixel (100, 97), the bomb colours the first zones of groups 1 and 2 around
        // it, two zones in all.
        tap(100, 97);

        assertTrue(group(1).getZones().get(0).isColored());
        assertTrue(group(2).getZones().get(0).isColored());
        assertEquals(2, screen.coloring.getColoredZonesCount());
        // 150 ms is VibrationUtils' fixed duration.
        assertEquals(150, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1f, bomb.findViewById(R.id.icon_layout).getScaleX(), 0f);
        assertEquals("2", badge(bomb));

        // The count lives in the default preferences under bombsCount, so it survives leaving and
        // reopening the screen.
        leave();
        open("pic_8.png");
        assertEquals("2", badge(view(R.id.bombBtn)));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(screen).getInt("bombsCount", -1));
    }

    @Test
    public void magicWandColoursTheTappedZonesGroupAndWhenSpentOffersTheSubscription() throws Exception {
        open("pic_8.png");
        ConsumeLayout wand = view(R.id.wandBtn);
        // Each wand use colours the whole group of the tapped zone; three uses finish groups 1 to
        // 3, 11 zones in all.
        for (int i = 1; i <= 3; i++) {
            wand.performClick();
            tap(group(i).getZones().get(0));
            assertTrue(group(i).isDone());
        }
        assertEquals(11, screen.coloring.getColoredZonesCount());
        assertFalse(screen.palette.getChildAt(3).isEnabled());

        // A fourth use finds the wand spent: the tap colours nothing and SubscribeDialog opens.
        wand.performClick();
        tap(group(0).getZones().get(0));
        assertFalse(group(0).isDone());
        assertNotNull(dialog(screen, "SubscribeDialog"));
    }

    @Test
    public void pausedPictureIsListedInTheMyTabAndResumes() throws Exception {
        open("pic_0.png");
        colourGroup(2);
        // Waits for the interstitial media link so that the ad dialog can show when the screen is
        // left.
        waitFor(500, () -> InterstitialController.getMediaLink() != null);
        leave();
        assertNotNull(category.get().getSupportFragmentManager().findFragmentByTag("InterstitialDialog"));

        // Leaving saves a miniature 300 pixels wide, named pic_0_m.png, in online_bitmaps, the
        // folder that LoaderGlide lists.
        Bitmap mini = BitmapFactory.decodeFile(new File(screen.getFilesDir(), "online_bitmaps/pic_0_m.png").getPath());
        assertEquals(300, mini.getWidth());
        int listed = -1;
        for (Fragment tab : category.get().getSupportFragmentManager().getFragments()) {
            // Only the tab whose gCategory argument is my counts; its list must show the one
            // started picture.
            if (tab.getArguments() != null && "my".equals(tab.getArguments().getString("gCategory"))) {
                listed = ((RecyclerView) tab.getView().findViewById(R.id.rvSelection)).getAdapter().getItemCount();
            }
        }
        assertEquals(1, listed);

        open("pic_0.png");
        // Group 2 of pic_0 has a single zone, so the resumed picture shows one coloured zone and a
        // progress of 1.
        assertEquals(1, screen.coloring.getColoredZonesCount());
        assertTrue(group(2).isDone());
        assertEquals(1, ((ProgressBar) view(R.id.coloring_progress_bar)).getProgress());
    }

    @Test
    public void finishedPictureReopensOnTheSharePanelAndIsSavedAskingForStorageOnce() throws Exception {
        String zones = new String(MyApplication.getInstance().getAssets().open("zones_pic_5.xml").readAllBytes());
        // Adding colored="true" before each self-closing end marks every zone of pic_5 as
        // coloured.
        savedState("zones_pic_5.xml", zones.replace("\"/>", "\" colored=\"true\"/>"));
        open("pic_5.png");
        assertEquals(View.VISIBLE, view(R.id.shareContainer).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bombBtn).getVisibility());

        view(R.id.saveBtn).performClick();
        Object asked = shadowOf(screen).getLastRequestedPermission();
        // 456 is ToolsManagerCustom.PERMISSION_WRITE_REQUEST.
        assertEquals(456, shadowOf(screen).getLastRequestedPermission().requestCode);
        // refused: not asked again
        screen.onRequestPermissionsResult(456, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.permission_message), ShadowToast.getTextOfLatestToast());
        view(R.id.saveBtn).performClick();
        // Getting back the same request object shows that no new request was made after the
        // refusal.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.saveBtn).performClick();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                screen.getString(R.string.saveFolderName)).listFiles();
        assertEquals(1, saved.length);
        Bitmap expected = BitmapFactory.decodeStream(screen.getAssets().open("pic_5_col.png"));
        // The saved file must match the finished-picture asset pixel for pixel.
        assertArrayEquals(pixels(expected), pixels(BitmapFactory.decodeFile(saved[0].getPath())));
    }

    @Test
    public void onlinePictureUnlockedByVideoLoadsFromTheContentServer() throws Exception {
        // This is an online, locked picture, so the click opens UnlockPictureDialog and the screen
        // starts only after the video.
        category.get().onImageClick(model("mandala_0.png"), "mandala", false);
        dialog(category.get(), "UnlockPictureDialog").getDialog().findViewById(R.id.watchVideoButton).performClick();
        press(android.R.id.button1);
        start();

        assertEquals(13, screen.coloring.getZonesSize());
        assertEquals(4, screen.palette.getChildCount());
        // The loading bar's maximum equals the byte length of the stub's copy of the picture.
        assertEquals(new File("stubs/content/data.example/coloring-by-numbers-mandala-data/mandala_0.png").length(),
                ((ProgressBar) view(R.id.loadingProgress)).getMax());
    }

    @Test
    public void aBrokenSavedStateIsRetriedWithoutIt() throws Exception {
        // The XML is left unclosed, so the screen must drop the saved state and load the plain
        // picture with its 7 zones.
        savedState("zones_pic_1.xml", "<zones><color value=\"#FF0000\"><zone x=\"40\" y=\"40\"/>");
        open("pic_1.png");
        assertEquals(7, screen.coloring.getZonesSize());
        assertEquals(0, screen.coloring.getColoredZonesCount());
        assertEquals(View.INVISIBLE, view(R.id.loadingBackImage).getVisibility());
    }

    @Test
    public void subscriptionMakesToolsUnlimitedByTierAndStopsAds() throws Exception {
        BillingClient.recordPurchase("silver_month");
        open("pic_8.png");
        // Purchases are picked up asynchronously; ads turning off shows that the subscription is
        // known.
        waitFor(300, () -> !MyApplication.getInstance().getShowAds());
        // Silver makes hints unlimited but keeps the bomb counted at 3.
        assertEquals("none", badge(view(R.id.hintBtn)));
        assertEquals("3", badge(view(R.id.bombBtn)));
        leave();

        BillingClient.clearPurchases();
        BillingClient.recordPurchase("gold_week");
        open("pic_8.png");
        ConsumeLayout bomb = view(R.id.bombBtn);
        // Gold makes all three tools unlimited and hides the banner.
        waitFor(300, () -> "none".equals(badge(bomb)));
        assertEquals("none", badge(view(R.id.wandBtn)));
        assertEquals("none", badge(view(R.id.hintBtn)));
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
        bomb.performClick();
        tap(group(1).getZones().get(0));
        // Using the bomb under gold leaves its counter unchanged.
        assertEquals(3, bomb.getCurrentBadgeValue());
        assertTrue(group(1).getZones().get(0).isColored());
    }

    @Test
    public void interstitialShowsWhenAPictureOpens() throws Exception {
        open("pic_2.png");
        // The stub interstitial is an AlertDialog whose message is Ad.
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertEquals("Ad", shadowOf(ad).getMessage().toString());
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
    }
}
