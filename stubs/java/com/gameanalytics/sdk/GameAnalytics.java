// Stand-in for the GameAnalytics SDK (com.gameanalytics.sdk), which no registry here serves: an
// analytics service is not rebuilt. It keeps the configuration it is given and logs each event
// once initialised, so the app's calls run and can be seen.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public final class GameAnalytics {

    private static final String TAG = "GameAnalytics";
    private static boolean verboseLog;
    private static String build;
    private static String dimension01;
    private static String dimension02;
    private static boolean initialized;

    private GameAnalytics() {}

    /**
     * Ignored here, unlike the real SDK, where this turns its info logging on or off.
     */
    public static void setEnabledInfoLog(boolean enabled) {
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    /**
     * Ignored, so setCustomDimension01 accepts any value here, where the real SDK refuses a value
     * not in this list.
     */
    public static void configureAvailableCustomDimensions01(String... dimensions) {
    }

    public static void configureAvailableCustomDimensions02(String... dimensions) {
    }

    public static void configureBuild(String buildName) {
        build = buildName;
    }

    /**
     * Nothing is sent to the analytics servers here, unlike the real SDK.
     */
    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        initialized = true;
    }

    public static void setCustomDimension01(String dimension) {
        dimension01 = dimension;
    }

    public static void setCustomDimension02(String dimension) {
        dimension02 = dimension;
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId, String cartType) {
        record("business:" + currency + ":" + amount + ":" + itemType + ":" + itemId + ":" + cartType);
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        record("design:" + eventId + ":" + value);
    }

    private static void record(String event) {
        if (initialized && verboseLog) {
            Log.d(TAG, event + " [build " + build + ", " + dimension01 + "/" + dimension02 + "]");
        }
    }
}
