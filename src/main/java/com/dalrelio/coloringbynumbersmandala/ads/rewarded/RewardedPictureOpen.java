/*
 * Runs the rewarded video for opening a picture, tagged PICTURE_OPEN. It follows the same load,
 * show and close path as the other RewardedCore subclasses, but logs no Flurry event on show. Its
 * showRewardedDialog and showToast are empty, so the screen hears only about load, cancel,
 * not-ready and completion.
 */
package com.dalrelio.coloringbynumbersmandala.ads.rewarded;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrelio.coloringbynumbersmandala.R;

public class RewardedPictureOpen extends RewardedCore {

    RewardedPictureOpen(Context context, RewardedListener rewardedListener) {
        super(context, rewardedListener);
        init();
    }

    @Override
    protected RewardedVideoAdListener getListener() {
        return new Listener();
    }

    @Override
    protected RewardedType getRewardedType() {
        return RewardedType.PICTURE_OPEN;
    }

    @Override
    protected String getAdId() {
        return context.get().getResources().getString(R.string.REWARDED_AD_UNIT_ID);
    }

    /**
     * Left empty, so this slot never asks the screen for its offer dialog.
     */
    @Override
    public void showRewardedDialog() { }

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
    public void showRewardedVideo() {
        // Attaches a fresh Listener first, so the close callback of this play reaches this object.
        super.showRewardedVideo();
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            showVideoNotReadyDialog();
        }
    }

    @Override
    public void onRewardedCompleted() {
        if (rewardedListener != null)
            rewardedListener.get().onRewardedComplete(getRewardedType());
    }

    @Override
    public void showToast(View view, int value) {

    }
}
