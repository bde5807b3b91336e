/*
 * Shows the rate, share and privacy policy controls, and forwards each tap to the host activity's
 * CategoryImageListener. The listener is taken in onAttach, and every click is ignored while it is
 * null.
 */
package com.dalrelio.coloringbynumbersmandala.ui.fragment;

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
import com.dalrelio.coloringbynumbersmandala.ui.listener.CategoryImageListener;

public class TopPagerFragmentShareRate extends Fragment {

    private CategoryImageListener categoryImageListener;

    static TopPagerFragmentShareRate newInstance() {
        return new TopPagerFragmentShareRate();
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
        View view = inflater.inflate(R.layout.top_pager_fragment_share_rate, container, false);

        // Runs before the rate and share buttons are wired. It sets the link's font and its click
        // handler.
        initLinks(view);

        ImageView rate = view.findViewById(R.id.topPagerRate);
        ImageView share = view.findViewById(R.id.topPagerShare);

        rate.setOnClickListener(v -> {
            if (categoryImageListener != null) {
                categoryImageListener.onRateClick();
            }
        });

        share.setOnClickListener(v -> {
            if (categoryImageListener != null) {
                categoryImageListener.onShareClick();
            }
        });
        return view;
    }

    private void initLinks(View view) {
        TextView privacyPolicyText = view.findViewById(R.id.privacyPolicyLink);
        // The font is loaded from assets each time the view is created. This needs an attached
        // activity.
        Typeface robotoFamily = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoLight.ttf");
        privacyPolicyText.setTypeface(robotoFamily);

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the policy is left to the host through onPPLinkClick.
                if (categoryImageListener != null) {
                    categoryImageListener.onPPLinkClick();
                }
            }
        });
    }
}
