/*
 * Loads a promo icon URI into an ImageView through Glide, binding requests to the context given at
 * construction.
 */
package com.dalrelio.coloringbynumbersmandala.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the promo page's app icons from the promo server.
 */
public class PromoLoader {

    private final Context context;

    public PromoLoader(Context context) {
        this.context = context;
    }

    public void loadPromoIconFromOnline(ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).into(imageView);
    }
}
