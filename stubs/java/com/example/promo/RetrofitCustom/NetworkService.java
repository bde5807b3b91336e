// Stand-in for the private promo library (com.example.promo), which no registry serves: the promo
// list fetched with Retrofit from the promo server.
package com.example.promo.RetrofitCustom;

import android.content.Context;

import com.example.promo.model.PromoModel;
import com.example.promo.model.PromoModelCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkService implements Service {

    /** The context is not needed by this stand-in. */
    @Override
    public void initRetrofit(Context context, String baseUrl, PromoModelCallback callback) {
        PromoApi.create(baseUrl).getPromo().enqueue(new Callback<PromoModel>() {
            @Override
            public void onResponse(Call<PromoModel> call, Response<PromoModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.getPromoModels(response.body());
                } else {
                    callback.loadPromoFailed("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<PromoModel> call, Throwable t) {
                callback.loadPromoFailed(String.valueOf(t.getMessage()));
            }
        });
    }
}
