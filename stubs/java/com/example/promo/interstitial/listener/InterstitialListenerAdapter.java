// Stand-in for the private promo library (com.example.promo), which no registry serves: an
// InterstitialListener that ignores every report.
package com.example.promo.interstitial.listener;

public abstract class InterstitialListenerAdapter implements InterstitialListener {

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClick(String clickLink) {
    }
}
