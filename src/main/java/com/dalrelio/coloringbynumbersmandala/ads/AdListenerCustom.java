/*
 * Forwards AdMob lifecycle events for one ad slot to analytics, tagged with the slot's AdType
 * label and the network name "admob". Analytics are optional: every callback does nothing until
 * setAnalytics is called with a non-null sender.
 */
package com.dalrelio.coloringbynumbersmandala.ads;

import com.google.android.gms.ads.AdListener;
import com.dalrelio.coloringbynumbersmandala.analytics.ILogSend;

/**
 * Reports a banner's or interstitial's load, failure, opening and click to analytics, tagged with
 * its AdType, the way RewardedCore.Listener does for rewarded videos.
 */
public class AdListenerCustom extends AdListener {

    private final AdType adType;
    /**
     * Stays null until setAnalytics is called; each callback checks for that.
     */
    private ILogSend analytics;

    public AdListenerCustom(AdType adType) {
        this.adType = adType;
    }

    /**
     * Returns this, so the listener can be handed on in the same expression.
     */
    public AdListenerCustom setAnalytics(ILogSend analytics) {
        this.analytics = analytics;
        return this;
    }

    @Override
    public void onAdLoaded() {
        if (analytics != null)
            analytics.onAdLoaded(adType.toString(), "admob");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The numeric error code is sent as text.
        if (analytics != null)
            analytics.onAdFailedToLoad(String.valueOf(errorCode), adType.toString(), "admob");
    }

    @Override
    public void onAdOpened() {
        if (analytics != null)
            analytics.onAdOpened(adType.toString(), "admob");
    }

    /**
     * Leaving the app is reported as a click.
     */
    @Override
    public void onAdLeftApplication() {
        if (analytics != null)
            analytics.onAdClicked(adType.toString(), "admob");
    }
}
