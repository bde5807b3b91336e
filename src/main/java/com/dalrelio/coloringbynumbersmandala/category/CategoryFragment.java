/*
 * Shows one category of images as a two-column grid and keeps it current each time the fragment
 * resumes. onCreate reads the category string from the newInstance arguments or from saved state.
 * onCreateView then builds the adapter through initRV, and onResume reuses that adapter, so both
 * the category and the adapter must exist before any refresh. The category "my" lists the app-wide
 * images whose names match saved-image names from LoaderGlide; any other category lists the images
 * carrying that tag. Item clicks go to the host activity, which must implement
 * CategoryImageListener.
 */
package com.dalrelio.coloringbynumbersmandala.category;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.util.LoaderGlide;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    /**
     * Category key; it stays null when neither the arguments nor the saved state supplied one, and
     * then no grid is built or refreshed.
     */
    private String gCategory = null;
    /**
     * Cached size of the app-wide image list, refreshed before each data build; both filter loops
     * stop at it, so while that list is null it stays 0 and they return empty lists.
     */
    private int imageModelsSize = 0;
    private CategoryImageListener categoryImageListener;
    private View rootView;
    private CategoryRecyclerAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that lacks the interface fail when the fragment attaches
            // rather than on the first click.
            categoryImageListener = (CategoryImageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onFragmentChangeListener");
        }
    }

    static CategoryFragment newInstance(String mCategory) {

        CategoryFragment myCategoryFragment = new CategoryFragment();
        Bundle args = new Bundle();
        // Stored under the same key that onCreate and onSaveInstanceState read and write.
        args.putString("gCategory", mCategory);
        myCategoryFragment.setArguments(args);
        return myCategoryFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gCategory = getArguments().getString("gCategory");
        }
        // Saved state is read after the arguments, so on re-creation the saved value overrides the
        // argument.
        if (savedInstanceState != null) {
            gCategory = savedInstanceState.getString("gCategory");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as in onCreateView: without a category initRV never ran and mAdapter is still
        // null.
        if(gCategory != null){
            updateRVAdapter();
        }
    }

    private void updateRVAdapter(){
        // "my" rebuilds its whole list from the saved-image names; every other category only
        // redraws the cell that was last clicked.
        if(gCategory.equals("my")){
            mAdapter.swap(getRVData());
        }else {
            mAdapter.onlyRefresh();
        }
    }

    /**
     * Rebuilds the list regardless of category; the pager calls this for its first page.
     */
    void forceSwapUpdate(){
        mAdapter.swap(getRVData());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_fragment, container, false);
        if (gCategory != null) {
            initRV();
        }
        return rootView;
    }

    private void initRV() {
        // Refreshed first because both filter helpers below read imageModelsSize.
        if (MyApplication.getInstance().getImageModels() != null) {
            imageModelsSize = MyApplication.getInstance().getImageModels().size();
        }

        RecyclerView rvSelection = rootView.findViewById(R.id.rvSelection);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rvSelection.setLayoutManager(gridLayoutManager);
        final ArrayList<ImageModel> imageModels;
        if (gCategory.equals("my")) {
            imageModels = getImageModelsFromSaveImages();
        } else {
            imageModels = getImageModelsWithSelectedTag(gCategory);
            // The placeholder is only ever made visible here, and only for tag categories; an
            // empty "my" list shows no placeholder.
            if (imageModels.isEmpty()) {
                View errorPlaceholder = rootView.findViewById(R.id.errorPlaceholder);
                errorPlaceholder.setVisibility(View.VISIBLE);
            }
        }
        // The adapter keeps this list instance, and swap later clears and refills that same
        // object.
        mAdapter = new CategoryRecyclerAdapter(getContext(), categoryImageListener, imageModels, gCategory);
        rvSelection.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("gCategory", gCategory);
    }

    private ArrayList<ImageModel> getRVData() {
        if (MyApplication.getInstance().getImageModels() != null) {
            imageModelsSize = MyApplication.getInstance().getImageModels().size();
        }

        if (gCategory.equals("my")) {
            return getImageModelsFromSaveImages();
        } else {
            return getImageModelsWithSelectedTag(gCategory);
        }
    }

    private ArrayList<ImageModel> getImageModelsWithSelectedTag(final String category) {
        ArrayList<ImageModel> imageModels = new ArrayList<>();
        Log.i("gCategory", "category - " + category);

        for (int i = 0; i < imageModelsSize; i++) {
            ImageModel imageModel = MyApplication.getInstance().getImageModels().get(i);
            // An image is added once for every tag entry equal to the category, so a tag listed
            // twice adds the image twice.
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
        ArrayList<String> names = loaderGlide.loadListOfSaveImages(getActivity());
        // Results follow the order of the saved names: each name adds every image whose pic name
        // equals it, and a name with no match adds nothing.
        for (int i = 0; i < names.size(); i++) {
            for (int j = 0; j < imageModelsSize; j++) {
                ImageModel imageModel = MyApplication.getInstance().getImageModels().get(j);
                if (imageModel.getPic_mName().equals(names.get(i))) {
                    imageModels.add(imageModel);
                }
            }
        }
        return imageModels;
    }

}
