// Stand-in for Google Mobile Ads (see MobileAds.java): a full-screen ad that loads at once and
// shows as a placeholder dialog until the user closes it.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private AdListener adListener = new AdListener();
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Ignored here; the real SDK needs the unit id before loadAd and throws without it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        // Always loads here; the real SDK may call onAdFailedToLoad instead.
        MobileAds.MAIN.post(() -> {
            loading = false;
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        Activity host = MobileAds.host(context);
        if (!loaded || host == null) {
            return;
        }
        loaded = false;
        new AlertDialog.Builder(host)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> adListener.onAdClosed())
                .show();
        adListener.onAdOpened();
    }
}
