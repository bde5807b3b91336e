// Stand-in for Google Mobile Ads (see MobileAds.java): an ad request; the stand-in serves every
// request the same placeholder.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    private AdRequest() {}

    public static final class Builder {
        /**
         * The extras are dropped here; the real SDK sends them with the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
