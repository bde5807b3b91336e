/*
 * Fetches the system Vibrator once at construction and buzzes for a fixed time on each vibrate
 * call.
 */
package com.dalrelio.coloringbynumbersmandala.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * One short buzz, for the bomb.
 */
public class VibrationUtils {

    /**
     * In milliseconds, as Vibrator.vibrate takes it.
     */
    private static final long DURATION = 150;

    private final Vibrator vibrator;

    public VibrationUtils(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        vibrator.vibrate(DURATION);
    }
}
