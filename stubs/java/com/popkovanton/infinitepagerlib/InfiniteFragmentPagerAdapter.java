// Stand-in for com.popkovanton.infinitepagerlib (InfinitePager 1.0.1+, JitPack only, not served
// here): the fragment adapter of InfiniteViewPager. It is asked for the looping pager's positions
// and builds page position % getCount() anew for each, so a page may stand at several positions.
package com.popkovanton.infinitepagerlib;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

public abstract class InfiniteFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public InfiniteFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = getItem(position % getCount());
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        transaction().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
