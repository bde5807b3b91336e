// Stand-in for Google Mobile Ads (see ../MobileAds.java): the reward a finished video grants.
package com.google.android.gms.ads.reward;

/**
 * Has no members here; the real one has getType() and getAmount().
 */
public interface RewardItem {
}
