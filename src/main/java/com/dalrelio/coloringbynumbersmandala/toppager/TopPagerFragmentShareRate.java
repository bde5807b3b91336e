/*
 * A pager page with rate and share buttons and a privacy-policy link. onAttach casts the host
 * activity to CategoryImageListener and throws if it does not implement it. Each tap goes to that
 * listener: onRateClick, onShareClick or onPPLinkClick. initLinks styles and wires the link before
 * the buttons are set up.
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

public class TopPagerFragmentShareRate extends Fragment {

    private CategoryImageListener categoryImageListener;

    static TopPagerFragmentShareRate newInstance() {
        return new TopPagerFragmentShareRate();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Failing here surfaces a missing listener at attach time rather than at a tap.
            categoryImageListener = (CategoryImageListener) activity;
        } catch (ClassCastException e) {
            // Names the host activity in the exception text.
            throw new ClassCastException(activity.toString() + " must implement onFragmentChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.top_pager_fragment_share_rate, container, false);

        // Must run on the inflated view before it is returned, since it looks the link up in that
        // view.
        initLinks(view);

        ImageView topPagerRate = view.findViewById(R.id.topPagerRate);
        ImageView topPagerShare = view.findViewById(R.id.topPagerShare);
        topPagerRate.setOnClickListener((view1 -> {
            // A null listener drops the tap silently.
            if(categoryImageListener != null) {
                categoryImageListener.onRateClick();
            }
        }));

        topPagerShare.setOnClickListener((view1 -> {
            if(categoryImageListener != null) {
                categoryImageListener.onShareClick();
            }
        }));

        return view;
    }

    /**
     * Sets the link's font from the app's assets and sends its taps to onPPLinkClick. It needs an
     * attached activity for getActivity().
     */
    private void initLinks(View view) {
        TextView privacyPolicyLink = view.findViewById(R.id.privacyPolicyLink);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoLight.ttf");
        privacyPolicyLink.setTypeface(tf);

        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(categoryImageListener != null) {
                    categoryImageListener.onPPLinkClick();
                }
            }
        });
    }
}
