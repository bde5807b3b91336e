// Stand-in for the private promo library (com.example.promo), which no registry serves: loads the
// interstitial data of a package from the promo server.
package com.example.promo.interstitial.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.promo.RetrofitCustom.PromoApi;
import com.example.promo.interstitial.data.model.Interstitial;
import com.example.promo.interstitial.utils.ResultWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterstitialViewModel extends ViewModel {

    private final MutableLiveData<ResultWrapper<Interstitial>> liveData = new MutableLiveData<>();

    /** LOADING, then SUCCESS with the data or ERROR, all set on the main thread. */
    public LiveData<ResultWrapper<Interstitial>> getLiveData() {
        return liveData;
    }

    /** Reads <INTERSTITIAL_BASE_URL><packageName>.json; call on the main thread. */
    public void loadInterstitialData(String packageName) {
        liveData.setValue(ResultWrapper.loading());
        PromoApi.create(PromoApi.INTERSTITIAL_BASE_URL)
                .getInterstitial(PromoApi.INTERSTITIAL_BASE_URL + packageName + ".json")
                .enqueue(new Callback<Interstitial>() {
                    @Override
                    public void onResponse(Call<Interstitial> call, Response<Interstitial> response) {
                        Interstitial interstitial = response.body();
                        liveData.setValue(response.isSuccessful() && interstitial != null && interstitial.getMediaLink() != null
                                ? ResultWrapper.success(interstitial) : ResultWrapper.error());
                    }

                    @Override
                    public void onFailure(Call<Interstitial> call, Throwable t) {
                        liveData.setValue(ResultWrapper.error());
                    }
                });
    }
}
