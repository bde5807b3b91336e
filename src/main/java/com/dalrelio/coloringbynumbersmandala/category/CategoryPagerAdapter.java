/*
 * Supplies the category tabs to a ViewPager, creating one CategoryFragment per entry of the
 * application's category list, which also provides the page count, the category key and the
 * localized title. instantiateItem records each created fragment's tag by position. getFragment
 * uses that tag to find the live fragment again in the FragmentManager, and
 * categoryPagerUpdateOnlineForce relies on this to rebuild the first tab's list.
 */
package com.dalrelio.coloringbynumbersmandala.category;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrelio.coloringbynumbersmandala.MyApplication;

import java.util.HashMap;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Maps a position to its fragment tag; an entry is added only when a page is instantiated, so
     * a page that was never created has none.
     */
    private final HashMap<Integer, String> mFragmentTags;
    private FragmentManager mFragmentManager;

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
        mFragmentTags = new HashMap<>();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        String category = MyApplication.getInstance().getCategoryTabs().get(position).getTitle();
        return CategoryFragment.newInstance(category);
    }

    @Override
    public int getCount() {
        return MyApplication.getInstance().getCategoryTabs().size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return MyApplication.getInstance().getCategoryTabs().get(position).getTitleLocalize();
    }

    public void categoryPagerUpdateOnlineForce(){
        // Does nothing when page 0 has not been instantiated yet or its fragment can no longer be
        // found.
        CategoryFragment categoryFragment = (CategoryFragment)getFragment(0);
        if(categoryFragment != null){
            categoryFragment.forceSwapUpdate();
        }
    }


    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may hand back an existing fragment it found by tag instead of a new one;
        // the tag is recorded either way.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            String tag = fragment.getTag();
            mFragmentTags.put(position, tag);
        }
        return object;
    }

    /**
     * Get the fragment instantiated at the given position, if any
     */
    private Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }

}
