/*
 * Reuses the not-ready dialog's layout and button, overriding only the message. That message is
 * picked from the RewardedType set before showing.
 */
package com.dalrelio.coloringbynumbersmandala.dialog;

import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ads.rewarded.RewardedType;

/**
 * Tells the user that a rewarded video closed before its end earns nothing, in the words of the
 * reward that was missed.
 */
public class RewardedCancelDialog extends RewardedNotReadyDialog {

    /**
     * Defaults to HINT. The field is not saved in the fragment's arguments, so a dialog recreated
     * by the system shows the hint text.
     */
    private RewardedType rewardedType = RewardedType.HINT;

    public static RewardedCancelDialog createDialog() {
        return new RewardedCancelDialog();
    }

    /**
     * Returns this, so createDialog().setRewardedType(type).show(activity) can be chained.
     */
    public RewardedCancelDialog setRewardedType(RewardedType rewardedType) {
        this.rewardedType = rewardedType;
        return this;
    }

    @Override
    protected String getMessage() {
        // HINT, and any type not listed, falls through to the hint message.
        switch (rewardedType) {
            case BOMB:
                return getString(R.string.cancel_rewarded_dialog_text_bomb);
            case MAGIC_WAND:
                return getString(R.string.cancel_rewarded_dialog_text_magic_wand);
            case PICTURE_OPEN:
                return getString(R.string.cancel_rewarded_dialog_text_picture_open);
            default:
                return getString(R.string.cancel_rewarded_dialog_text_hint);
        }
    }
}
