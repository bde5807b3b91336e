/*
 * Picks the fragment for a slider position from a page list that is rebuilt on every call from the
 * two flags, so the setters must run before getFragment to take effect.
 */
package com.dalrelio.coloringbynumbersmandala.ui.fragment;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the top slider's page for a position. The pages in order: subscribe (gone once
 * subscribed), share/rate, promo (once the promo list has loaded). The adapter counts three base
 * pages, but only these page classes exist, so the pages repeat from the first to fill the count:
 * the third base page is the first one again.
 */
public class TopPagerFragmentsFactory {

    private static final int SUBSCRIBE = 0;
    private static final int SHARE_RATE = 1;
    private static final int PROMO = 2;

    /**
     * Both flags start false: the subscribe page shows and the promo page does not.
     */
    private boolean subscribe;
    private boolean promoLoad;

    public TopPagerFragmentsFactory setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
        return this;
    }

    public TopPagerFragmentsFactory setPromoLoad(boolean promoLoad) {
        this.promoLoad = promoLoad;
        return this;
    }

    public Fragment getFragment(int position) {
        List<Integer> pages = new ArrayList<>();
        if (!subscribe) {
            pages.add(SUBSCRIBE);
        }
        pages.add(SHARE_RATE);
        if (promoLoad) {
            pages.add(PROMO);
        }
        // The list always holds SHARE_RATE, so its size is never zero. For example, not subscribed
        // with promo loaded gives three pages, and position 4 maps to 4 % 3 = 1, share/rate. A
        // negative position throws.
        switch (pages.get(position % pages.size())) {
            case SUBSCRIBE:
                return TopPagerFragmentSubscribe.newInstance(1);
            case PROMO:
                return TopPagerFragmentPromo.newInstance();
            default:
                return TopPagerFragmentShareRate.newInstance();
        }
    }
}
