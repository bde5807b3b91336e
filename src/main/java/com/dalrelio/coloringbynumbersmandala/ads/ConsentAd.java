/*
 * Settles consent by always marking ads as non-personalised, then calls the callback on the UI
 * thread. init must run before any ad request is built, so that AdRequestGetter sees the flag.
 */
package com.dalrelio.coloringbynumbersmandala.ads;

import android.app.Activity;

import com.dalrelio.coloringbynumbersmandala.MyApplication;

/**
 * Settles the user's ad consent before ads load, then calls back on the main thread. No consent
 * form service is part of this build, so no consent is on record and ads are requested
 * non-personalised.
 */
public class ConsentAd {

    public interface ConsentCallback {
        void onConsentInit();
    }

    private final ConsentCallback consentCallback;

    public ConsentAd(ConsentCallback consentCallback) {
        this.consentCallback = consentCallback;
    }

    public void init(Activity activity) {
        // Set before the callback, so any ad request built inside onConsentInit is already
        // non-personalised.
        MyApplication.getInstance().setNPA(true);
        // runOnUiThread runs the callback at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(consentCallback::onConsentInit);
    }
}
