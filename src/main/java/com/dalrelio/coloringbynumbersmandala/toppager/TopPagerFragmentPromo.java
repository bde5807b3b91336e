/*
 * Shows five promo icons and a caption styled with a font from the app's assets. The host activity
 * must implement CategoryImageListener, and onAttach enforces that by casting. All five icons
 * share this fragment's onClick. onClick tells them apart only by each view's tag and passes the
 * tag's text to onPromoClick.
 */
package com.dalrelio.coloringbynumbersmandala.toppager;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.category.CategoryImageListener;

public class TopPagerFragmentPromo extends Fragment implements View.OnClickListener {

    private CategoryImageListener categoryImageListener;

    static TopPagerFragmentPromo newInstance() {
        return new TopPagerFragmentPromo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time instead of at the first tap when the host lacks
            // CategoryImageListener.
            categoryImageListener = (CategoryImageListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the host's toString() so the crash names the activity.
            throw new ClassCastException(activity.toString() + " must implement onFragmentChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.top_pager_fragment_promo, container, false);

        // One variable is reused for the five icons. Each gets the same handler, so their tags
        // must differ for onClick to tell them apart.
        ImageView promoIcon = view.findViewById(R.id.promo1);
        promoIcon.setOnClickListener(this);
        promoIcon = view.findViewById(R.id.promo2);
        promoIcon.setOnClickListener(this);
        promoIcon = view.findViewById(R.id.promo3);
        promoIcon.setOnClickListener(this);
        promoIcon= view.findViewById(R.id.promo4);
        promoIcon.setOnClickListener(this);
        promoIcon = view.findViewById(R.id.promo5);
        promoIcon.setOnClickListener(this);

        // getActivity() is non-null here because onCreateView runs only while attached.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoLight.ttf");

        TextView recommendText = view.findViewById(R.id.recommendText);
        recommendText.setTypeface(tf);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The listener is null only if onAttach has not run, and then the tap is dropped.
        if(categoryImageListener != null) {
            // the view's tag holds the promoted package name
            String packageName = v.getTag().toString();
            categoryImageListener.onPromoClick(packageName);
        }
    }

}
