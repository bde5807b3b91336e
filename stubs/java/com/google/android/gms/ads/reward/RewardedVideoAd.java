// Stand-in for Google Mobile Ads (see ../MobileAds.java): a rewarded "video" that loads at once and
// shows as a small dialog; "Finish" watches it to the end and rewards, "Close" leaves it early.
package com.google.android.gms.ads.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        // Always loads here and ignores the unit id and request; the real SDK fetches a video and
        // may call onRewardedVideoAdFailedToLoad instead.
        main.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /** Drops the loaded ad and the listener; the next loadAd loads again. */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Activity host = MobileAds.host(context);
        if (!loaded || host == null) {
            return;
        }
        loaded = false;
        final RewardedVideoAdListener shown = listener;
        new AlertDialog.Builder(host)
                .setMessage("Rewarded video")
                .setPositiveButton("Finish", (dialog, which) -> {
                    shown.onRewardedVideoCompleted();
                    shown.onRewarded(new RewardItem() {});
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(dialog -> shown.onRewardedVideoAdClosed())
                .show();
        shown.onRewardedVideoAdOpened();
        shown.onRewardedVideoStarted();
    }
}
