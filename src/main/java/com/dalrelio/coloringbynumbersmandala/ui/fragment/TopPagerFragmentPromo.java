/*
 * Fills a horizontal strip with promo app icons fetched from a remote catalogue and reports icon
 * taps to the host activity as promo clicks. onCreateView starts the network request with this
 * fragment as the callback. getPromoModels then adds one weighted ImageView for each item and
 * shows the recommend text. The context is held weakly from onAttach, and icon adding is skipped
 * if that context is gone.
 */
package com.dalrelio.coloringbynumbersmandala.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.promo.RetrofitCustom.NetworkService;
import com.example.promo.model.ItemModel;
import com.example.promo.model.PromoModel;
import com.example.promo.model.PromoModelCallback;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ui.listener.CategoryImageListener;
import com.dalrelio.coloringbynumbersmandala.util.PromoLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TopPagerFragmentPromo extends Fragment implements View.OnClickListener, PromoModelCallback {

    /**
     * The base used both for the catalogue request and for each icon URL: an item icon "x.png"
     * loads from URL + "x.png".
     */
    public static final String URL = "http://apps.example/catalog/";

    private CategoryImageListener categoryImageListener;
    /**
     * Held weakly so that a late network callback does not keep a detached context alive. It is
     * checked before any icons are built.
     */
    private WeakReference<Context> mContext;
    private LinearLayout promoLayout;
    private TextView recommendText;

    static TopPagerFragmentPromo newInstance() {
        return new TopPagerFragmentPromo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            categoryImageListener = (CategoryImageListener) activity;
        } catch (ClassCastException e) {
            // Fails fast when the host activity does not implement CategoryImageListener.
            throw new ClassCastException(activity.toString() + " must implement onFragmentChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NetworkService networkService = new NetworkService();

        View view = inflater.inflate(R.layout.top_pager_fragment_promo, container, false);
        recommendText = view.findViewById(R.id.recommendText);
        promoLayout = view.findViewById(R.id.promoLayout);
        // Results come back through getPromoModels or loadPromoFailed.
        networkService.initRetrofit(getContext(), URL, this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = new WeakReference<>(context);
    }

    @Override
    public void onClick(View v) {
        if (categoryImageListener != null) {
            // Uses the view's tag, as text, as the promo key.
            categoryImageListener.onPromoClick(v.getTag().toString());
        }
    }

    @Override
    public void getPromoModels(PromoModel promoModel) {
        // An empty item list adds nothing and leaves the recommend text as it was.
        if (promoModel.getItems().size() > 0) {
            addPromoIcons(promoModel.getItems());
        }
    }

    /**
     * A failure is ignored, so the strip stays empty.
     */
    @Override
    public void loadPromoFailed(String message) {
    }

    private void addPromoIcons(ArrayList<ItemModel> itemModels) {

        if (mContext != null && mContext.get() != null) {
            PromoLoader promoLoader = new PromoLoader(mContext.get());

            // One params object is shared by all icons. Weight 1 on each gives them equal shares
            // of the strip, and each has a 10 px margin.
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lParam.weight = 1;
            lParam.setMargins(10, 10, 10, 10);

            for (int i = 0; i < itemModels.size(); i++) {
                ImageView imageView = new ImageView(mContext.get());
                imageView.setLayoutParams(lParam);
                imageView.setAdjustViewBounds(true);
                promoLayout.addView(imageView);
                promoLoader.loadPromoIconFromOnline(imageView, Uri.parse(URL + itemModels.get(i).getIcon()));
                // The tag holds the item's app value, which the click listener passes to
                // onPromoClick.
                imageView.setTag(itemModels.get(i).getApp());

                imageView.setOnClickListener(v -> {
                    if (categoryImageListener != null) {
                        categoryImageListener.onPromoClick((String) v.getTag());
                    }
                });
            }

            // Null after onDestroyView, so icons arriving late do not touch a destroyed view.
            if (recommendText != null) {
                recommendText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so that addPromoIcons skips the text if results arrive after the view is gone.
        recommendText = null;
        super.onDestroyView();
    }
}
