/*
 * Events from TimerView when a countdown starts and when it finishes.
 */
package com.braveren.coloringlib.timer;

/**
 * Countdown events of TimerView.
 */
public interface TimerListener {
    void onStartCountDown();

    /** The countdown ended; loops is how many whole periods passed, counting time away. */
    void onFinishCountDown(int loops);
}
