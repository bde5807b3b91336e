/*
 * Shows a two-column grid of images for one category, drawn from the application-wide image model
 * list. The category "my" lists the models whose names match saved images. Any other value lists
 * the models that carry that tag. The category comes from the arguments and survives recreation
 * through saved state. The adapter is built in onCreateView and, on each resume, is either
 * re-filled ("my") or only refreshed. The host activity must implement CategoryImageListener.
 */
package com.dalrelio.coloringbynumbersmandala.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ui.adapter.CategoryRecyclerAdapter;
import com.dalrelio.coloringbynumbersmandala.ui.listener.CategoryImageListener;
import com.dalrelio.coloringbynumbersmandala.util.LoaderGlide;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    /**
     * Taken from the host activity in onAttach and passed to the adapter for item callbacks.
     */
    private CategoryImageListener categoryImageListener;

    // the fragment initialization parameters
    private String gCategory = null;
    private View rootView;
    /**
     * A snapshot of the global list size. It is refreshed only in initRV and getRVData, and both
     * filter loops iterate up to this count.
     */
    private int imageModelsSize = 0;

    /**
     * Set only in initRV, so it stays null when no category was given.
     */
    private CategoryRecyclerAdapter mAdapter;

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

    public static CategoryFragment newInstance(String category) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("gCategory", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            gCategory = getArguments().getString("gCategory");
        }

        // Saved state is read after the arguments, so a restored category takes priority over the
        // original one.
        if (savedInstanceState != null) {
            gCategory = savedInstanceState.getString("gCategory");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gCategory != null) {
            updateRVAdapter();
        }
    }

    private void updateRVAdapter() {
        // "my" content can change between visits, so the data is rebuilt. Other categories only
        // redraw what they already have.
        if (gCategory.equals("my")) {
            mAdapter.swap(getRVData());
        } else {
            mAdapter.onlyRefresh();
        }
    }

    /**
     * Requires initRV to have run, because it uses mAdapter directly.
     */
    public void forceSwapUpdate() {
        mAdapter.swap(getRVData());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.category_fragment, container, false);

        // the list is set up only when a category is given
        if (gCategory != null) {
            initRV();
        }

        return rootView;
    }

    private void initRV() {
        if (MyApplication.getInstance().getImageModels() != null) {
            imageModelsSize = MyApplication.getInstance().getImageModels().size();
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.rvSelection);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        ArrayList<ImageModel> imageModels;

        if (gCategory.equals("my")) {
            imageModels = getImageModelsFromSaveImages();
        } else {
            imageModels = getImageModelsWithSelectedTag(gCategory);

            // The placeholder is only ever made visible here and is never hidden again. An empty
            // "my" list does not show it.
            if (imageModels.isEmpty()) {
                View errorPlaceholder = rootView.findViewById(R.id.errorPlaceholder);
                errorPlaceholder.setVisibility(View.VISIBLE);
            }
        }

        mAdapter = new CategoryRecyclerAdapter(getContext(), categoryImageListener, imageModels, gCategory);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("gCategory", gCategory);
    }

    private ArrayList<ImageModel> getRVData() {
        if (MyApplication.getInstance().getImageModels() != null) {
            imageModelsSize = MyApplication.getInstance().getImageModels().size();
        }

        ArrayList<ImageModel> results = null;
        if (gCategory.equals("my")) {
            results = getImageModelsFromSaveImages();
        } else {
            results = getImageModelsWithSelectedTag(gCategory);
        }

        return results;
    }

    /**
     * A model is added once for each matching tag, so tags ["a", "a"] with category "a" add it
     * twice.
     */
    private ArrayList<ImageModel> getImageModelsWithSelectedTag(String category) {
        ArrayList<ImageModel> imageModels = new ArrayList<>();

        Log.i("gCategory", "category - " + category);
        for (int i = 0; i < imageModelsSize; i++) {
            ImageModel imageModel = MyApplication.getInstance().getImageModels().get(i);
            for (int j = 0; j < imageModel.getTags().size(); j++) {
                if (imageModel.getTags().get(j).equals(category)) {
                    imageModels.add(imageModel);
                }
            }
        }

        Log.i("gCategory", "imageModels size - " + imageModels.size());

        return imageModels;
    }

    private ArrayList<ImageModel> getImageModelsFromSaveImages() {
        ArrayList<ImageModel> imageModels = new ArrayList<>();

        LoaderGlide loaderGlide = new LoaderGlide(getContext());
        ArrayList<String> imageNames = loaderGlide.loadListOfSaveImages();

        // The result follows the saved-name order, and a name shared by several models adds each
        // of them.
        for (int i = 0; i < imageNames.size(); i++) {
            for (int j = 0; j < imageModelsSize; j++) {
                ImageModel imageModel = MyApplication.getInstance().getImageModels().get(j);
                if (imageModel.getPic_mName().equals(imageNames.get(i))) {
                    imageModels.add(imageModel);
                }
            }
        }

        return imageModels;
    }
}
