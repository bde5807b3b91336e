/*
 * Builds the manifest's launcher activity and follows it through the catalogue load and the splash
 * delay to the category screen it starts. Tests needing the category screen call toCategoryScreen,
 * while ReminderTest uses splash alone.
 */
package com.dalrelio.coloringbynumbersmandala.ui.activity;

import static com.dalrelio.coloringbynumbersmandala.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrelio.coloringbynumbersmandala.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as the launcher does and follows the splash screen to the category screen. */
public final class AppStart {

    private AppStart() {}

    /** The manifest's launcher activity, created, started and resumed. */
    public static ActivityController<SplashScreenActivity> splash() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the manifest's launcher is not the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
    }

    /** The category screen the splash screen opens once the catalogue has arrived. */
    public static CategoryActivity toCategoryScreen() throws InterruptedException {
        SplashScreenActivity splash = splash().get();
        // Waits until MyApplication holds the category tabs, at most 500 tries of 10 ms, before
        // advancing the clock.
        waitFor(500, () -> MyApplication.getInstance().getCategoryTabs() != null);
        // the splash stays on screen for two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself as it hands over, and the category screen is built from the
        // very intent it started.
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
    }
}
