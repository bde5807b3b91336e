/*
 * Callbacks a host implements to receive image clicks with their selected tag, plus rate, share,
 * subscribe and promo actions.
 */
package com.dalrelio.coloringbynumbersmandala.ui.listener;

import com.braveren.coloringlib.model.ImageModel;

public interface CategoryImageListener {
    void onImageClick(ImageModel imageModel, String tagSelected, boolean pageIndicatorViewScroll);

    void onRateClick();

    void onShareClick();

    void onPPLinkClick();

    void onSubscribeClick();

    void onPromoClick(String packageName);
}
