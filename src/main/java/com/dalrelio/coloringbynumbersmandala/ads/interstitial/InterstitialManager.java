/*
 * Keeps one process-wide interstitial ad and keeps it loaded; it is built on the first getInstance
 * call, using the context passed then. The constructor builds analytics first, then a listener
 * that reports to them, then the ad that uses that listener. After each close, the listener starts
 * a fresh load. showInterstitial either shows a ready ad or starts a load when none is in
 * progress.
 */
package com.dalrelio.coloringbynumbersmandala.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ads.AdListenerCustom;
import com.dalrelio.coloringbynumbersmandala.ads.AdRequestGetter;
import com.dalrelio.coloringbynumbersmandala.ads.AdType;
import com.dalrelio.coloringbynumbersmandala.analytics.Analytics;
import com.dalrelio.coloringbynumbersmandala.analytics.AppsFlyerLogSend;
import com.dalrelio.coloringbynumbersmandala.analytics.FlurryLogSend;

public class InterstitialManager {
	private static final String TAG = InterstitialManager.class.getSimpleName();
	private static InterstitialManager singleton;
	private Analytics analytics;
	private InterstitialAd interstitialAd;
	private AdListenerCustom adListenerCustom;

	public static InterstitialManager getInstance(Context context) {
		if (singleton == null) {
			singleton = new InterstitialManager(context);
		}
		return singleton;
	}

	private InterstitialManager(Context context) {
		// Order matters: the listener is given the analytics object, and the ad is given the
		// listener, so each step needs the one before it to have run.
		createAnalytics(context);
		createListener();
		createInterstitial(context);
	}

	private void createInterstitial(Context context) {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(context);
			interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
			requestInterstitial();
			interstitialAd.setAdListener(adListenerCustom);
		}
	}

	private void createAnalytics(Context context) {
		analytics = Analytics
				.newInstance(context)
				.setLogSend(new FlurryLogSend())
				.setLogSend(new AppsFlyerLogSend(context));
	}

	private void createListener() {
		adListenerCustom = new AdListenerCustom(AdType.INTERSTITIAL) {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Starts loading the next ad as soon as the current one is dismissed, so a later
				// show call usually finds one ready.
				requestInterstitial();
			}
		}.setAnalytics(analytics);
	}

	private void requestInterstitial() {
		Log.i(TAG, "requestInterstitial");
		if (interstitialAd != null) {
			interstitialAd.loadAd(AdRequestGetter.getAdRequest());
		}
	}

	public InterstitialAd getInterstitial() {
		return interstitialAd;
	}

	public void showInterstitial(){
		if (interstitialAd != null) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else if (!interstitialAd.isLoading()) {
				requestInterstitial();
			}
		}
	}
}
