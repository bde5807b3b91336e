// Stand-in for Google Mobile Ads (see com/google/android/gms/ads/MobileAds.java): the AdMob
// network that request extras such as "npa" are addressed to.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
