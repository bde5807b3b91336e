/*
 * Runs the rewarded video for the magic wand reward, tagged RewardedType.MAGIC_WAND. The
 * constructor starts a load through RewardedCore. showRewardedVideo logs a Flurry event, attaches
 * a fresh Listener, and either plays the loaded ad or asks the screen to report that it is not
 * ready. The dialog, completion and toast calls go to the weakly held RewardedListener, so the
 * screen can tell wand outcomes from those of other slots.
 */
package com.dalrelio.coloringbynumbersmandala.ads.rewarded;

import android.content.Context;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ui.custom.ToastCustom;

public class RewardedWand extends RewardedCore {

    RewardedWand(Context context, RewardedListener rewardedListener) {
        super(context, rewardedListener);
        // Must follow super, because init reads the weak context to fetch the ad instance and the
        // ad unit id.
        init();
    }

    @Override
    public void showRewardedVideo() {
        // Attaches a new Listener before show, so the reward and close callbacks of this play
        // reach this wand object.
        super.showRewardedVideo();

        FlurryAgent.logEvent("Magic_Wand_Rewarded_Dialog_Yes");
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            showVideoNotReadyDialog();
        }
    }

    @Override
    protected RewardedVideoAdListener getListener() { return new Listener(); }

    @Override
    protected RewardedType getRewardedType() {
        return RewardedType.MAGIC_WAND;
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
        // value fills the magic_wand_added_toast placeholder; for example, 1 gives that text with
        // 1 in it.
        String msg = context.get().getResources().getString(R.string.magic_wand_added_toast, value);
        ToastCustom.getInstance(context.get()).showToast(msg, view);
    }
}
