/*
 * A pager page that shows one subscription banner. newInstance stores a number in the arguments,
 * onCreate copies it into a field, and onCreateView chooses the banner from it. Because default
 * shares case 1's branch, every number shows banner_three.
 */
package com.dalrelio.coloringbynumbersmandala.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dalrelio.coloringbynumbersmandala.R;

public class TopPagerFragmentSubscribe extends Fragment {

    /**
     * The banner selector. It stays 0 when the fragment has no arguments.
     */
    private int number;

    static TopPagerFragmentSubscribe newInstance(int value) {
        TopPagerFragmentSubscribe f = new TopPagerFragmentSubscribe();

        Bundle args = new Bundle();
        args.putInt("number", value);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the number stays 0, which still reaches default.
        if (getArguments() != null) {
            number = getArguments().getInt("number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.top_pager_fragment_subscribe, container, false);

        ImageView banner = view.findViewById(R.id.subscribeBanner);

        Drawable drawable;

        // Example: number 1 and number 0 both show banner_three.
        switch (number) {
            default:
            case 1:
                drawable = getResources().getDrawable(R.drawable.banner_three);
                break;
        }

        banner.setImageDrawable(drawable);

        return view;
    }
}
