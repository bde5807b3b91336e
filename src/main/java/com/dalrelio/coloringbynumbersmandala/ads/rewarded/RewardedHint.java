/*
 * Runs the rewarded video for the hint reward, tagged RewardedType.HINT. The constructor starts a
 * load through RewardedCore. showRewardedVideo logs a Flurry event, attaches a fresh Listener, and
 * either plays the loaded ad or asks the screen to report that it is not ready. The dialog,
 * completion and toast calls go to the weakly held RewardedListener, so the screen hears each
 * outcome of a hint play.
 */
package com.dalrelio.coloringbynumbersmandala.ads.rewarded;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ui.custom.ToastCustom;

public class RewardedHint extends RewardedCore {

    RewardedHint(Context context, RewardedListener rewardedListener) {
        super(context, rewardedListener);
        // Must follow super, because init reads the weak context to get the ad instance and the ad
        // unit id.
        init();
    }

    @Override
    public void showRewardedVideo() {
        // Attaches a new Listener before show, so the close of this play routes to this hint
        // object.
        super.showRewardedVideo();

        FlurryAgent.logEvent("Hint_Rewarded_Dialog_Yes");
        if (mRewardedVideoAd.isLoaded()) {
            // Writes to tag consume_log just before the ad is shown.
            Log.i("consume_log", "mRewardedVideoAd.show()");
            mRewardedVideoAd.show();
        } else {
            showVideoNotReadyDialog();
        }
    }

    @Override
    protected RewardedVideoAdListener getListener() { return new Listener(); }

    @Override
    protected RewardedType getRewardedType() {
        return RewardedType.HINT;
    }

    @Override
    protected String getAdId() {
        return context.get().getResources().getString(R.string.REWARDED_AD_UNIT_ID);
    }

    @Override
    public void showRewardedDialog() {
        if (rewardedListener != null) {
            rewardedListener.get().showRewardedDialog(getRewardedType());
        }
    }

    @Override
    public void showCanceledRewardedDialog() {
        if (rewardedListener != null) {
            rewardedListener.get().showCanceledRewardedDialog(getRewardedType());
        }
    }

    @Override
    public void showVideoNotReadyDialog() {
        if (rewardedListener != null) {
            rewardedListener.get().showVideoNotReadyDialog(getRewardedType());
        }
    }

    @Override
    public void onRewardedCompleted() {
        rewardedListener.get().onRewardedComplete(getRewardedType());
    }

    @Override
    public void showToast(View view, int value) {
        // value fills the hint_added_toast placeholder; for example, 2 gives that text with 2 in
        // it.
        String msg = context.get().getResources().getString(R.string.hint_added_toast, value);
        ToastCustom.getInstance(context.get()).showToast(msg, view);
    }
}
