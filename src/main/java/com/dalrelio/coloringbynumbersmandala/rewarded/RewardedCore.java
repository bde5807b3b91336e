/*
 * Base class for the rewarded-video flows. It holds the SDK's rewarded video ad, requests ads, and
 * turns ad callbacks into either a completion on RewardedListener or a "cancelled" dialog.
 * Subclasses supply the ad unit id, type, dialogs and counters, and call init() at the end of
 * their constructors. showRewardedVideo here only installs a fresh Listener; the subclasses then
 * show the ad.
 */
package com.dalrelio.coloringbynumbersmandala.rewarded;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrelio.coloringbynumbersmandala.MyApplication;

public abstract class RewardedCore {

    protected Context context;

    //Rewarded
    RewardedVideoAd mRewardedVideoAd;
    /**
     * Set by onRewarded during a showing, cleared when a video starts, and read when the ad
     * closes.
     */
    private boolean isRewarded = false;
    RewardedListener rewardedListener;
    String pictureName;

    RewardedCore(Context context, RewardedListener rewardedListener) {
        this.context = context;
        this.rewardedListener = rewardedListener;
    }

    void init() {
        // The SDK returns a single shared instance, so every RewardedCore uses the same ad and
        // whichever object last installed its listener receives the callbacks.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        loadRewardedVideoAd();
    }

    void loadRewardedVideoAd() {
        // Skips a new request while an ad is already loaded; it is called again after each reward
        // and close so the next ad is ready.
        if (mRewardedVideoAd.isLoaded()) {
            return;
        }

        mRewardedVideoAd.loadAd(getAdId(),
                MyApplication.getInstance().getAdRequest());
    }

    public void showRewardedVideo() {
        // Points the shared ad's callbacks at this object before a subclass shows the ad.
        setListener(getListener());
    }

    private void setListener(RewardedVideoAdListener lis) {
        mRewardedVideoAd.setRewardedVideoAdListener(lis);
    }

    protected abstract RewardedVideoAdListener getListener();

    protected abstract RewardedType getRewardedType();

    protected abstract String getAdId();

    abstract boolean isPictureRewarded();

    public abstract void setPictureName(String pictureName);

    abstract void setPictureRewarded(boolean rewarded);

    protected abstract void showRewardedDialog();

    protected abstract void showCanceledRewardedDialog();

    protected abstract void showVideoNotReadyDialog();

    protected abstract int getCounterMax();

    public abstract void updateCounterToMax();

    public abstract void updateCounter();

    public abstract int getCounter();

    protected class Listener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
            // Clears any reward from an earlier showing.
            isRewarded = false;
        }

        @Override
        public void onRewardedVideoAdClosed() {
            loadRewardedVideoAd();
            // Only a reward earned during this showing reports completion, with true; closing
            // early shows the cancelled dialog, and the listener is not called.
            if (isRewarded) {
                if (rewardedListener != null)
                    rewardedListener.onRewardedComplete(getRewardedType(), true);
            } else {
                showCanceledRewardedDialog();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // onRewarded arrives before the close callback, which then sees the flag set.
            loadRewardedVideoAd();
            isRewarded = true;
        }


        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }
}
