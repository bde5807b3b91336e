/*
 * Exercises rewarded videos, the interstitial and the banner through RewardedFactory,
 * InterstitialManager and AdListenerCustom on a plain AppCompatActivity. Each test records
 * callbacks as strings in events and compares the exact sequence. The InterstitialManager
 * singleton is dropped before every test so it is rebuilt for this test's activity. The ad screens
 * appear here as AlertDialogs, so press answers them by clicking a button on the newest one and
 * draining the looper.
 */
package com.dalrelio.coloringbynumbersmandala.ads;

import static com.dalrelio.coloringbynumbersmandala.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.dalrelio.coloringbynumbersmandala.NewProcess;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ads.interstitial.InterstitialManager;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedCore;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedFactory;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedListenerAdapter;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedType;
import com.dalrelio.coloringbynumbersmandala.analytics.ILogSend;
import com.dalrelio.coloringbynumbersmandala.ui.dialog.unlock.UnlockPictureDialog;
import com.dalrelio.coloringbynumbersmandala.ui.dialog.unlock.UnlockPictureType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rewarded videos, the interstitial and the banner, through the app's ads classes and the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private AppCompatActivity activity;
    /**
     * Callback names with their type, in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    /** Held here as the screens hold theirs: the rewarded slot keeps only a weak reference. */
    private final RewardedListenerAdapter listener = new RewardedListenerAdapter() {
        @Override public void onRewardedComplete(RewardedType type) { events.add("complete " + type); }
        @Override public void showCanceledRewardedDialog(RewardedType type) { events.add("cancelled " + type); }
        @Override public void showVideoNotReadyDialog(RewardedType type) { events.add("not ready " + type); }
    };

    @Before
    public void openScreen() throws Exception {
        // The name must match InterstitialManager's static field, or NoSuchFieldException fails
        // every test here.
        NewProcess.dropSingleton(InterstitialManager.class, "singleton");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the newest AlertDialog is pressed; the idle afterwards lets the click's posted
     * callbacks reach the listener.
     */
    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void rewardedVideoRewardsCancelsOrIsNotReady() {
        RewardedCore hint = RewardedFactory.getRewarded(activity, listener, RewardedType.HINT);
        // Lets the slot's first load land before the first show.
        idle();

        // The first show is played to the end with the positive button, giving complete; the
        // second comes before the re-requested video has loaded, giving not ready; after idle the
        // third is loaded and the negative button cancels it.
        hint.showRewardedVideo();
        press(DialogInterface.BUTTON_POSITIVE);
        // the next video is requested but not loaded yet
        hint.showRewardedVideo();
        idle();
        hint.showRewardedVideo();
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList("complete Hint", "not ready Hint", "cancelled Hint"), events);
    }

    @Test
    public void aLoadLandingAfterTheSlotIsDestroyedIsDropped() {
        RewardedCore hint = RewardedFactory.getRewarded(activity, listener, RewardedType.HINT);
        idle();
        hint.showRewardedVideo();
        // the video is showing: another screen's slot asks for a new one, then the hint's screen goes
        RewardedFactory.getRewarded(activity, listener, RewardedType.PICTURE_OPEN);
        hint.onDestroy();
        idle();

        assertEquals(Arrays.asList(), events);
    }

    @Test
    public void unlockDialogOffersTheVideo() {
        UnlockPictureDialog dialog = UnlockPictureDialog.showDialog(activity);
        // Each unlock button reports its own UnlockPictureType through this callback, in click
        // order.
        dialog.setUnlockPictureDialogCallback(type -> events.add(type.name()));
        idle();

        dialog.getDialog().findViewById(R.id.watchVideoButton).performClick();
        dialog.getDialog().findViewById(R.id.subscribeToUnlockButton).performClick();

        assertEquals(Arrays.asList(UnlockPictureType.VIDEO.name(), UnlockPictureType.SUBSCRIBE.name()), events);
    }

    @Test
    public void interstitialShowsOnceLoaded() {
        InterstitialManager manager = InterstitialManager.getInstance(activity);
        // getInstance yields one object whether given the activity or its application context.
        assertTrue(manager == InterstitialManager.getInstance(activity.getApplicationContext()));
        idle();

        // Showing consumes the loaded ad: it is not loaded while on screen, and after the positive
        // button closes it a new one is loaded before press returns.
        manager.showInterstitial();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ad);
        assertTrue(ad.isShowing());
        // shown once: the next show waits for the next ad
        assertTrue(!manager.getInterstitial().isLoaded());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(manager.getInterstitial().isLoaded());
    }

    @Test
    public void bannerReportsToAnalytics() throws Exception {
        // A dynamic proxy implements ILogSend by recording each called method's name with its
        // arguments, for example onAdLoaded[banner, admob].
        ILogSend analytics = (ILogSend) Proxy.newProxyInstance(ILogSend.class.getClassLoader(), new Class<?>[]{ILogSend.class},
                (proxy, method, args) -> events.add(method.getName() + Arrays.asList(args)));
        AdView adView = new AdView(activity, null);
        adView.setAdListener(new AdListenerCustom(AdType.BANNER).setAnalytics(analytics));

        adView.loadAd(AdRequestGetter.getAdRequest());
        // The banner reports asynchronously, so up to 10 tries of 10 ms are allowed for the first
        // analytics call.
        waitFor(10, () -> !events.isEmpty());

        assertEquals(Arrays.asList("onAdLoaded[banner, admob]"), events);
    }
}
