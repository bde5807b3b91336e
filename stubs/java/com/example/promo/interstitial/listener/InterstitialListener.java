// Stand-in for the private promo library (com.example.promo), which no registry serves: what the
// interstitial dialog reports.
package com.example.promo.interstitial.listener;

public interface InterstitialListener {

    void onAdOpened();

    void onAdClosed();

    void onAdClick(String clickLink);
}
