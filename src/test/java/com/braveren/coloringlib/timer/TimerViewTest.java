/*
 * Checks that a TimerView given a 10 second start duration reports its finish exactly once, and
 * only after the full time has passed on the main looper's simulated clock, so the test never
 * waits in real time.
 */
package com.braveren.coloringlib.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recharge countdown without saved state, the view's default. */
@RunWith(RobolectricTestRunner.class)
public class TimerViewTest {

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due in
     * that time.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countdownRunsItsWholeDuration() {
        TimerView timer = new TimerView(RuntimeEnvironment.getApplication(), null);
        timer.setStartDuration(10_000);
        List<Integer> finished = new ArrayList<>();
        timer.setListener(new TimerListener() {
            @Override public void onStartCountDown() { }
            @Override public void onFinishCountDown(int loops) { finished.add(loops); }
        });

        timer.start(false, false);
        // At 9 of 10 seconds no finish may be reported yet; two more seconds cross the 10 000 ms
        // mark, which gives exactly one finish with a loop count of 1.
        pass(9);
        assertTrue(finished.isEmpty());
        pass(2);
        assertEquals(List.of(1), finished);
    }
}
