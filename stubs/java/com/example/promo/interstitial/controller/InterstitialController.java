// Stand-in for the private promo library (com.example.promo), which no registry serves: the custom
// interstitial's entry point (view model, media caching, time between shows).
package com.example.promo.interstitial.controller;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.promo.interstitial.data.model.Interstitial;
import com.example.promo.interstitial.ui.viewmodel.InterstitialViewModel;
import com.example.promo.interstitial.utils.VideoCache;

public final class InterstitialController {

    /** The interstitial shows again only this long after saveCurrentTime(). */
    public static final long SHOW_INTERVAL_MS = 3 * 60 * 1000L;

    private static final String KEY_SHOW_TIME = "show_time";

    private InterstitialController() {
    }

    /** The activity's view model; also sets up the video cache. */
    public static InterstitialViewModel getInterstitialViewModel(FragmentActivity activity) {
        VideoCache.getInstance(activity);
        return new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(InterstitialViewModel.class);
    }

    public static void startCachingService(Context context, Interstitial interstitial) {
        VideoCache.getInstance(context).cache(interstitial);
    }

    /** True when no show time is saved or SHOW_INTERVAL_MS has passed since. */
    public static boolean isShow() {
        VideoCache cache = VideoCache.getInstance();
        long shown = cache == null ? 0 : cache.getPrefs().getLong(KEY_SHOW_TIME, 0);
        return shown == 0 || System.currentTimeMillis() - shown >= SHOW_INTERVAL_MS;
    }

    /** Path of the cached media, or null while none is cached. */
    public static String getMediaLink() {
        VideoCache cache = VideoCache.getInstance();
        return cache == null ? null : cache.getMediaPath();
    }

    public static void saveCurrentTime() {
        VideoCache cache = VideoCache.getInstance();
        if (cache != null) {
            cache.getPrefs().edit().putLong(KEY_SHOW_TIME, System.currentTimeMillis()).apply();
        }
    }
}
