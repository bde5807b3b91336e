/*
 * Polls a condition, sleeping 10 ms and draining the main looper between checks, so background
 * threads get real time and their main-thread posts run.
 */
package com.dalrelio.coloringbynumbersmandala;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the app's background threads and main-thread posts run in a Robolectric test. */
public final class Waits {

    private Waits() {}

    /** Runs the main looper until the condition holds or the tries (10 ms each) run out. */
    public static void waitFor(int tries, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first; when the tries run out it returns silently and the
        // caller's assertion fails.
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
