/*
 * Callbacks a screen implements to react to rewarded slots; each call names the RewardedType that
 * caused it.
 */
package com.dalrelio.coloringbynumbersmandala.ads.rewarded;

public interface RewardedListener {
    void showRewardedDialog(RewardedType type);
    void showCanceledRewardedDialog(RewardedType type);
    void showVideoNotReadyDialog(RewardedType type);
    void onRewardedComplete(RewardedType type);
    void onRewardedVideoLoaded(RewardedType type);
}
