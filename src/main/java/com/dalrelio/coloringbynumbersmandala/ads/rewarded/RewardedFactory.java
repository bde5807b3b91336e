/*
 * Maps a RewardedType to its RewardedCore subclass, whose constructor already starts an ad load.
 * OFFER has no case, so passing it returns null.
 */
package com.dalrelio.coloringbynumbersmandala.ads.rewarded;

import android.content.Context;

public class RewardedFactory {

    public static RewardedCore getRewarded(Context context, RewardedListener listener, RewardedType type) {
        switch (type) {
            case HINT:
                return new RewardedHint(context, listener);
            case BOMB:
                return new RewardedBomb(context, listener);
            case MAGIC_WAND:
                return new RewardedWand(context, listener);
            case PICTURE_OPEN:
                return new RewardedPictureOpen(context, listener);
        }
        return null;
    }
}
