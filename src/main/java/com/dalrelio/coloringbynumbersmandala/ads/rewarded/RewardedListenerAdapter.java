/*
 * Gives every RewardedListener method an empty body, so a subclass overrides only the callbacks it
 * needs and the rest do nothing.
 */
package com.dalrelio.coloringbynumbersmandala.ads.rewarded;

public abstract class RewardedListenerAdapter implements RewardedListener {
    @Override
    public void showRewardedDialog(RewardedType type) {
    }

    @Override
    public void showCanceledRewardedDialog(RewardedType type) {
    }

    @Override
    public void showVideoNotReadyDialog(RewardedType type) {
    }

    @Override
    public void onRewardedComplete(RewardedType type) {
    }

    @Override
    public void onRewardedVideoLoaded(RewardedType type) {
    }
}
