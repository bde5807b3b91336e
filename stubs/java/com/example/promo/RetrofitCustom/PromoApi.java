// Stand-in for the private promo library (com.example.promo), which no registry serves: the
// Retrofit interface of the promo server (served here by stubs/content/).
package com.example.promo.RetrofitCustom;

import android.os.Handler;
import android.os.Looper;

import com.example.promo.interstitial.data.model.Interstitial;
import com.example.promo.model.PromoModel;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface PromoApi {

    /** Base of the interstitial data and media. */
    String INTERSTITIAL_BASE_URL = "http://promo.example/interstitial/";

    /** {"items":[{"icon":"icons/x.png","app":"com.pkg"}, …]}, the icon relative to the base URL. */
    @GET("promo.json")
    Call<PromoModel> getPromo();

    /** {"mediaLink":"http://…","clickLink":"…"}. */
    @GET
    Call<Interstitial> getInterstitial(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);

    /** Callbacks of enqueued calls run on the main thread, whichever platform Retrofit detects. */
    static PromoApi create(String baseUrl) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(PromoApi.class);
    }
}
