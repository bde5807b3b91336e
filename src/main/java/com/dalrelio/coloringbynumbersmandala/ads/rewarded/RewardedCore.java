/*
 * Holds the lifecycle shared by every rewarded slot. init fetches the ad instance, starts a load
 * and sets up AppsFlyer analytics. showRewardedVideo attaches a new Listener, and that Listener
 * turns ad callbacks into a reward or a cancel. onRewarded sets isRewarded and
 * onRewardedVideoStarted clears it, and onRewardedVideoAdClosed reads it to choose
 * onRewardedCompleted or showCanceledRewardedDialog. The context and the screen listener are held
 * through WeakReference, so subclasses reach them with get().
 */
package com.dalrelio.coloringbynumbersmandala.ads.rewarded;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrelio.coloringbynumbersmandala.ads.AdRequestGetter;
import com.dalrelio.coloringbynumbersmandala.analytics.Analytics;
import com.dalrelio.coloringbynumbersmandala.analytics.AppsFlyerLogSend;

import java.lang.ref.WeakReference;

public abstract class RewardedCore {

    /**
     * True once the current play has earned its reward; it is reset each time a new video starts.
     */
    private boolean isRewarded = false;

    RewardedVideoAd mRewardedVideoAd;
    protected WeakReference<Context> context;
    WeakReference<RewardedListener> rewardedListener;
    private Analytics analytics;

    RewardedCore(Context context, RewardedListener rewardedListener) {
        this.context = new WeakReference<>(context);
        this.rewardedListener = new WeakReference<>(rewardedListener);
    }

    protected boolean isRewarded() {
        return isRewarded;
    }

    /**
     * Subclasses supply the ad listener, their type tag and the ad unit id; getAdId is first
     * called from init, inside the subclass constructor.
     */
    protected abstract RewardedVideoAdListener getListener();
    protected abstract RewardedType getRewardedType();
    protected abstract String getAdId();

    void init() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context.get());
        loadRewardedVideoAd();
        initAnalytics();
    }

    void initAnalytics() {
        analytics = Analytics
                .newInstance(context.get())
                .setLogSend(new AppsFlyerLogSend(context.get()));
    }

    /**
     * Returns early when an ad is already loaded, so repeated calls from isVideoLoaded or the
     * callbacks don't request a second ad.
     */
    void loadRewardedVideoAd() {
        if (mRewardedVideoAd.isLoaded()) {
            return;
        }
        mRewardedVideoAd.loadAd(getAdId(), AdRequestGetter.getAdRequest());
    }

    public void showRewardedVideo() {
        setListener(getListener());
    }

    private void setListener(RewardedVideoAdListener listener) {
        mRewardedVideoAd.setRewardedVideoAdListener(listener);
    }

    /**
     * Starts a load if none is ready, then reports the current state. A false result can turn true
     * once onRewardedVideoAdLoaded fires later.
     */
    public boolean isVideoLoaded() {
        loadRewardedVideoAd();
        return mRewardedVideoAd.isLoaded();
    }

    public abstract void showRewardedDialog();
    public abstract void showCanceledRewardedDialog();
    public abstract void showVideoNotReadyDialog();
    public abstract void onRewardedCompleted();
    public abstract void showToast(View view, int value);

    /**
     * Detaches this slot from the shared ad and destroys it. After this, mRewardedVideoAd is null,
     * so it must be the last call on this object.
     */
    public void onDestroy() {
        mRewardedVideoAd.setRewardedVideoAdListener(null);
        mRewardedVideoAd.destroy(context.get());
        context.clear();
        rewardedListener.clear();
        mRewardedVideoAd = null;
    }

    protected class Listener implements RewardedVideoAdListener {

        @Override
        public void onRewarded(RewardItem reward) {
            // Requests the next ad as soon as the reward is granted; loadRewardedVideoAd returns
            // early while one is still loaded.
            loadRewardedVideoAd();
            isRewarded = true;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            // The listener is held weakly, so its screen may already be gone.
            RewardedListener listener = rewardedListener.get();
            if (listener != null)
                listener.onRewardedVideoLoaded(getRewardedType());
            if (analytics != null)
                analytics.onAdLoaded("rewarded", "admob");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (analytics != null)
                analytics.onAdOpened("rewarded", "admob");
        }

        @Override
        public void onRewardedVideoStarted() {
            // Clears any earlier reward, so a play closed before onRewarded counts as cancelled.
            isRewarded = false;
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Starts the next load before handling the outcome. For example, the sequence started,
            // onRewarded, closed gives onRewardedCompleted, while started then closed with no
            // reward gives showCanceledRewardedDialog.
            loadRewardedVideoAd();
            if (isRewarded) {
                onRewardedCompleted();

            } else {
                showCanceledRewardedDialog();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (analytics != null) {
                analytics.onAdClicked("rewarded", "admob");
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            if (analytics != null) {
                analytics.onAdFailedToLoad(String.valueOf(errorCode), "rewarded", "admob");
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }
}
