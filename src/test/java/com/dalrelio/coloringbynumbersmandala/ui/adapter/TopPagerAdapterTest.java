/*
 * Lists the fragment class behind every page of TopPagerAdapter, index 0 up to getCount, and
 * compares that list with the expected order after each change of state. A fresh adapter is built
 * before every test on the fragment manager of a Robolectric activity, so state set by promoInit
 * or subscribed never carries from one test into another.
 */
package com.dalrelio.coloringbynumbersmandala.ui.adapter;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.dalrelio.coloringbynumbersmandala.ui.fragment.TopPagerFragmentPromo;
import com.dalrelio.coloringbynumbersmandala.ui.fragment.TopPagerFragmentShareRate;
import com.dalrelio.coloringbynumbersmandala.ui.fragment.TopPagerFragmentSubscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The top slider's pages for each state: subscribed drops the subscribe page, a loaded promo adds its page. */
@RunWith(RobolectricTestRunner.class)
public class TopPagerAdapterTest {

    private TopPagerAdapter adapter;

    @Before
    public void createAdapter() {
        // setup() takes the activity through create, start and resume, so its fragment manager is
        // attached before the adapter uses it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        adapter = new TopPagerAdapter(activity.getSupportFragmentManager());
    }

    private List<Class<?>> pages() {
        List<Class<?>> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only the class is kept, since the assertions compare page kinds, not fragment
            // instances.
            pages.add(adapter.getItem(i).getClass());
        }
        return pages;
    }

    @Test
    public void basePagesThenPromo() {
        assertEquals(Arrays.asList(TopPagerFragmentSubscribe.class, TopPagerFragmentShareRate.class,
                TopPagerFragmentSubscribe.class), pages());

        adapter.promoInit();
        // Called twice: the expected list still holds one promo page, so a repeated promoInit must
        // not add another.
        adapter.promoInit();
        assertEquals(Arrays.asList(TopPagerFragmentSubscribe.class, TopPagerFragmentShareRate.class,
                TopPagerFragmentPromo.class, TopPagerFragmentSubscribe.class), pages());
    }

    @Test
    public void subscribedDropsTheSubscribePage() {
        adapter.subscribed();
        assertEquals(Arrays.asList(TopPagerFragmentShareRate.class, TopPagerFragmentShareRate.class), pages());

        adapter.promoInit();
        // A second subscribed() after promoInit keeps the promo page and removes no further page.
        adapter.subscribed();
        assertEquals(Arrays.asList(TopPagerFragmentShareRate.class, TopPagerFragmentPromo.class,
                TopPagerFragmentShareRate.class), pages());
    }
}
