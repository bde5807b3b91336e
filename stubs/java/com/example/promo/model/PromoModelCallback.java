// Stand-in for the private promo library (com.example.promo), which no registry serves: the
// answer to a promo list request, on the main thread.
package com.example.promo.model;

public interface PromoModelCallback {

    /** The list arrived; it may be empty. */
    void getPromoModels(PromoModel promoModel);

    void loadPromoFailed(String errorMessage);
}
