/*
 * Converts scale-independent pixels to device pixels using the screen's display metrics.
 */
package com.braveren.coloringlib.timer;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    public static float spToPx(float sp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
