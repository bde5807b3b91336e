// Stand-in for Google Mobile Ads (see MobileAds.java): the SDK's start-up result.
package com.google.android.gms.ads.initialization;

/**
 * Has no methods here, unlike the real interface's getAdapterStatusMap().
 */
public interface InitializationStatus {
}
