/*
 * Ad formats, each with the lowercase label used in analytics events.
 */
package com.dalrelio.coloringbynumbersmandala.ads;

/**
 * Ad formats reported to analytics; toString returns the label, e.g. "banner".
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial");

    /**
     * Set once by the constructor, and toString returns it.
     */
    private String typename;

    AdType(final String typename) {
        this.typename = typename;
    }

    @Override public String toString() {
        return typename;
    }
}
