// Stand-in for the private promo library (com.example.promo), which no registry serves: the
// interstitial data the promo server sends for a package.
package com.example.promo.interstitial.data.model;

public class Interstitial {

    private String mediaLink;
    private String clickLink;

    /** URL of the media to show. */
    public String getMediaLink() {
        return mediaLink;
    }

    /** Link opened when the media is tapped. */
    public String getClickLink() {
        return clickLink;
    }
}
