/*
 * Supplies one CategoryFragment page per category tab stored on the application singleton, titled
 * with the tab's localized title. FragmentPagerAdapter gives fragments its own tags, so
 * instantiateItem records each position's tag. getFragment can then look up the live fragment
 * through the fragment manager, which categoryPagerUpdateOnlineForce uses to refresh the first
 * page.
 */
package com.dalrelio.coloringbynumbersmandala.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.ui.fragment.CategoryFragment;

import java.util.HashMap;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

  private FragmentManager mFragmentManager;
  /**
   * Maps page position to the fragment tag that the pager assigned. It fills only as pages are
   * instantiated.
   */
  private final HashMap<Integer, String> mFragmentTags;

  public CategoryPagerAdapter(FragmentManager fm) {
    super(fm);
    mFragmentManager = fm;
    mFragmentTags = new HashMap<>();
  }

  @Override
  public Fragment getItem(final int position) {
      // The plain title, not the localized one, is passed as the category key that the fragment
      // receives.
      String category = MyApplication.getInstance().getCategoryTabs().get(position).getTitle();
      return CategoryFragment.newInstance(category);
  }

  @Override public int getCount() {
    // A null category list gives an empty pager instead of failing.
    return MyApplication.getInstance().getCategoryTabs() == null ? 0 : MyApplication.getInstance().getCategoryTabs().size();
  }

  @Override
  public CharSequence getPageTitle(final int position) {
    return MyApplication.getInstance().getCategoryTabs().get(position).getTitleLocalize();
  }

  public void categoryPagerUpdateOnlineForce() {
    // Returns null until page 0 has been instantiated, or when its fragment is gone; in that case
    // no refresh happens. The cast assumes the page is a CategoryFragment.
    CategoryFragment fragment = (CategoryFragment) getFragment(0);
    if (fragment != null) {
      fragment.forceSwapUpdate();
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The superclass returns either the existing fragment or a new one. The tag is recorded in
    // both cases.
    Object obj = super.instantiateItem(container, position);
    if (obj instanceof Fragment) {
      Fragment f = (Fragment) obj;
      String tag = f.getTag();
      mFragmentTags.put(position, tag);
    }
    return obj;
  }

  private Fragment getFragment(int position) {
    String tag = mFragmentTags.get(position);
    if (tag == null)
      return null;
    return mFragmentManager.findFragmentByTag(tag);
  }
}
