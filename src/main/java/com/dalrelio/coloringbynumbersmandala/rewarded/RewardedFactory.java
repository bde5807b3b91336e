/*
 * Creates the RewardedCore subclass for a RewardedType; each constructor immediately starts
 * loading an ad.
 */
package com.dalrelio.coloringbynumbersmandala.rewarded;

import android.content.Context;

public class RewardedFactory {

    public static RewardedCore getRewarded(Context context, RewardedListener rewardedListener, RewardedType type) {
        switch (type) {
            case HINT:
                return new RewardedHint(context, rewardedListener);
            case PICTURE_OPEN:
                return new RewardedPictureOpen(context, rewardedListener);
        }
        return null;
    }
}
