/*
 * Feeds an infinite pager with fragments chosen by TopPagerFragmentsFactory from the subscribed
 * and promo flags. The page count starts at three; subscribing removes one page and a promo load
 * adds one, each only once. POSITION_NONE makes the pager rebuild every page on each
 * notifyDataSetChanged.
 */
package com.dalrelio.coloringbynumbersmandala.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrelio.coloringbynumbersmandala.ui.fragment.TopPagerFragmentsFactory;
import com.popkovanton.infinitepagerlib.InfiniteFragmentPagerAdapter;

public class TopPagerAdapter extends InfiniteFragmentPagerAdapter {

  /**
   * Stays between 2 and 4. For example, with both flags set: 3 - 1 + 1 = 3.
   */
  private int counter = 3;
  private boolean subscribed = false;
  private boolean promoLoad = false;

  public TopPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
      // A fresh factory per call picks up the current flag values.
      return new TopPagerFragmentsFactory().setSubscribe(subscribed)
        .setPromoLoad(promoLoad)
        .getFragment(position);
  }

  @Override public int getCount() {
    return counter;
  }

  public void subscribed() {
    // The guard stops repeated calls from lowering the count more than once.
    if (!subscribed) {
      counter -= 1;
    }
    subscribed = true;
    notifyDataSetChanged();
  }

  public void promoInit() {
    if (!promoLoad) {
      counter += 1;
    }
    promoLoad = true;
    notifyDataSetChanged();
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    return POSITION_NONE;
  }
}
