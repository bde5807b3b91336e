/*
 * Feeds five fragments to the infinite pager adapter in a fixed order and lets a caller drop one
 * page by index.
 */
package com.dalrelio.coloringbynumbersmandala.toppager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.popkovanton.infinitepagerlib.InfiniteFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopPagerAdapter extends InfiniteFragmentPagerAdapter {

    public TopPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    protected List<Fragment> initFragments() {
        List<Fragment> pages = new ArrayList<>();
        pages.add(TopPagerFragmentBasic.newInstance());
        // The argument 1 is the number TopPagerFragmentSubscribe uses to choose its banner.
        pages.add(TopPagerFragmentSubscribe.newInstance(1));
        pages.add(TopPagerFragmentInfo.newInstance());
        pages.add(TopPagerFragmentShareRate.newInstance());
        pages.add(TopPagerFragmentPromo.newInstance());

        return pages;
    }

    /**
     * Removes the page from the adapter's fragment list, then notifies the pager so the removal
     * shows.
     */
    public void clear(int index) {
        getFragments().remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone makes the pager rebuild all pages after notifyDataSetChanged.
        // Without this a removed page could stay on screen.
        return POSITION_NONE;
    }
}
