/*
 * Rewarded flow that unlocks a picture. The reward state is stored per picture in the default
 * shared preferences as a string under "<pictureName>_rewarded". showRewardedVideo skips the ad
 * for a picture that is already rewarded and reports completion directly. setPictureName must be
 * called first; otherwise the key becomes "null_rewarded". The counter methods do nothing, and the
 * counter maximum is 0.
 */
package com.dalrelio.coloringbynumbersmandala.rewarded;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrelio.coloringbynumbersmandala.R;

public class RewardedPictureOpen extends RewardedCore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    RewardedPictureOpen(Context context, RewardedListener rewardedListener) {
        super(context, rewardedListener);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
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
        return context.getResources().getString(R.string.rewarded_ad_unit_id);
    }


    @Override
    public void showRewardedVideo() {
        // Installs this object's listener before deciding whether to show the ad.
        super.showRewardedVideo();

        // If the picture is not yet rewarded, the ad is shown, or the user is told to wait while a
        // load is requested. If it is already rewarded, no ad plays.
        if (!isPictureRewarded()) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }else {
                showVideoNotReadyDialog();
                loadRewardedVideoAd();
            }
        } else {
            if (rewardedListener != null) {
                // This branch runs only when the picture is rewarded, so the listener receives
                // true.
                if (isPictureRewarded()) {
                    rewardedListener.onRewardedComplete(getRewardedType(), true);
                } else {
                    rewardedListener.onRewardedComplete(getRewardedType(), false);
                }
            }
        }
    }

    @Override
    boolean isPictureRewarded() {
        // A missing key reads as "false"; any stored text other than "true" (case ignored) counts
        // as not rewarded.
        return Boolean.parseBoolean(prefs.getString(pictureName + "_rewarded", String.valueOf(false)));
    }

    @Override
    void setPictureRewarded(boolean rewarded) {
        // Stored as the text "true" or "false", the same form XMLParserMainThread reads under
        // "<picName>_rewarded".
        prefsEditor.putString(pictureName + "_rewarded", String.valueOf(rewarded));
        prefsEditor.apply();
    }

    @Override
    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    /**
     * Yes shows the ad without installing a listener. Callbacks need an earlier
     * showRewardedVideo call.
     */
    @Override
    protected void showRewardedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.rewarded_dialog_text_picture_open);
        builder.setNegativeButton(R.string.rewarded_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("Picture_Rewarded_Dialog_No");
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.rewarded_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("Picture_Rewarded_Dialog_Yes");
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }else {
                    showVideoNotReadyDialog();
                    loadRewardedVideoAd();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void showCanceledRewardedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Shown by Listener when the ad closes without a reward.
        builder.setMessage(R.string.cancel_rewarded_dialog_text_picture_open);
        builder.setPositiveButton(R.string.cancel_rewarded_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void showVideoNotReadyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.wait_reward_video);
        builder.setPositiveButton(R.string.cancel_rewarded_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected int getCounterMax() {
        // No counter exists for picture unlocks.
        return 0;
    }

    @Override
    public void updateCounterToMax() {
        //Stub
    }

    @Override
    public void updateCounter() {
        //Stub
    }

    @Override
    public int getCounter() {
        //Stub
        return 0;
    }
}
