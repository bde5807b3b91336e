/*
 * Builds the AdRequest used by every ad slot. It asks for non-personalised ads by adding the AdMob
 * "npa"="1" extra whenever MyApplication reports NPA. The flag is read on each call, so requests
 * built after it changes follow the new value.
 */
package com.dalrelio.coloringbynumbersmandala.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.dalrelio.coloringbynumbersmandala.MyApplication;

/**
 * Builds the ad request for every ad slot; it asks for non-personalised ads while
 * MyApplication.isNPA() is set.
 */
public class AdRequestGetter {

    public static AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (MyApplication.getInstance().isNPA()) {
            Bundle extras = new Bundle();
            // The AdMob adapter reads the "npa" key set to "1" as a request for non-personalised
            // ads.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
