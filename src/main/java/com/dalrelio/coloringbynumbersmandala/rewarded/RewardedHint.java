/*
 * Rewarded flow that earns hints. It shows the shared ad and keeps a hint counter in the default
 * shared preferences under "hints_count". The counter reads as 3 when it was never stored;
 * updateCounter lowers it by one and updateCounterToMax resets it to 3. The picture-reward methods
 * do nothing here, and completion is reported through RewardedCore.Listener with type HINT.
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

public class RewardedHint extends RewardedCore {

    /**
     * Both the reset value and the default when "hints_count" was never stored.
     */
    private static final int COUNTER_MAX = 3;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    RewardedHint(Context context, RewardedListener rewardedListener) {
        super(context, rewardedListener);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
        // init calls getAdId, which reads resources through the context set by super.
        init();
    }

    @Override
    public void showRewardedVideo() {
        // Installs this object's listener first, so the callbacks of this showing reach it.
        super.showRewardedVideo();

        // Logged on every call, under the same event name as the dialog's Yes button.
        FlurryAgent.logEvent("Hint_Rewarded_Dialog_Yes");
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }else {
            // The user is told to wait and a new load is requested; nothing is shown this time.
            showVideoNotReadyDialog();
            loadRewardedVideoAd();
        }
    }

    @Override
    protected RewardedVideoAdListener getListener() {
        return new Listener();
    }

    @Override
    protected RewardedType getRewardedType() {
        return RewardedType.HINT;
    }

    @Override
    protected String getAdId() {
        // Same ad unit id as RewardedPictureOpen.
        return context.getResources().getString(R.string.rewarded_ad_unit_id);
    }

    @Override
    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    @Override
    boolean isPictureRewarded() {
        // Hints are not tied to a picture.
        return false;
    }

    @Override
    void setPictureRewarded(boolean rewarded) {

    }

    @Override
    protected int getCounterMax() {
        return COUNTER_MAX;
    }

    @Override
    public void updateCounterToMax() {
        prefsEditor.putInt("hints_count", getCounterMax());
        prefsEditor.apply();
    }

    @Override
    public void updateCounter() {
        // Example: never stored reads 3 and stores 2. The method subtracts without checking, so a
        // stored 0 becomes -1.
        int hintCounter = prefs.getInt("hints_count", getCounterMax());
        prefsEditor.putInt("hints_count", hintCounter - 1);
        prefsEditor.apply();
    }

    @Override
    public int getCounter() {
        // Defaults to COUNTER_MAX, so a fresh install starts with 3 hints.
        return prefs.getInt("hints_count", getCounterMax());
    }

    /**
     * Yes shows the ad without installing a listener. Callbacks arrive only if
     * showRewardedVideo installed one earlier.
     */
    @Override
    protected void showRewardedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.rewarded_dialog_text_hint);
        builder.setNegativeButton(R.string.rewarded_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("Hint_Rewarded_Dialog_No");
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.rewarded_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("Hint_Rewarded_Dialog_Yes");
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

        // Shown by Listener when the ad closes without a reward.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.cancel_rewarded_dialog_text_hint);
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
        // Shown when an ad is requested before one has loaded.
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
}
