/*
 * Selects which flow RewardedFactory builds and is reported back through RewardedListener.
 */
package com.dalrelio.coloringbynumbersmandala.rewarded;

public enum RewardedType {
    HINT,
    PICTURE_OPEN
}
