// Stand-in for the private promo library (com.example.promo), which no registry serves: the promo
// list service the app calls.
package com.example.promo.RetrofitCustom;

import android.content.Context;

import com.example.promo.model.PromoModelCallback;

public interface Service {

    /** Fetches baseUrl + "promo.json" and answers the callback on the main thread. */
    void initRetrofit(Context context, String baseUrl, PromoModelCallback callback);
}
