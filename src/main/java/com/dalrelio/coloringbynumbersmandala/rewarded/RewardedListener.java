/*
 * Receives the type of a finished rewarded flow and whether it completed.
 */
package com.dalrelio.coloringbynumbersmandala.rewarded;

public interface RewardedListener {
    void onRewardedComplete(RewardedType type, boolean isComplete);
}
