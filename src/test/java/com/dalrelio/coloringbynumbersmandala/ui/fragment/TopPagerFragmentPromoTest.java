/*
 * Opens the category screen under Robolectric with all traffic sent through a ContentServer set as
 * proxy, and reads the top slider from its views. It checks the dots under the pager, the promo
 * fragment among the activity's fragments, and how many promo icons hold a drawable. One test lets
 * the promo list load and exercises the promo page; the other stops the server first, so the
 * request fails.
 */
package com.dalrelio.coloringbynumbersmandala.ui.fragment;

import static com.dalrelio.coloringbynumbersmandala.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ui.activity.AppStart;
import com.dalrelio.coloringbynumbersmandala.ui.activity.CategoryActivity;
import com.dalrelio.stubs.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category screen's top slider gains the promo page once the promo server answers, and keeps its pages when it does not. */
@RunWith(RobolectricTestRunner.class)
public class TopPagerFragmentPromoTest {

    private CategoryActivity category;

    @After
    public void dropGlide() {
        Glide.tearDown();
    }

    private ViewGroup slider() {
        return category.findViewById(R.id.infiniteSlider);
    }

    /** The dots below the slider, one a page. */
    private int pages() {
        return ((ViewGroup) slider().getChildAt(1)).getChildCount();
    }

    /**
     * Finds the promo page only once the pager has created its fragment, and gives null before
     * that, as the failure test expects.
     */
    private TopPagerFragmentPromo promoPage() {
        for (Fragment f : category.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopPagerFragmentPromo) {
                return (TopPagerFragmentPromo) f;
            }
        }
        return null;
    }

    private static int icons(LinearLayout promoLayout) {
        int shown = 0;
        for (int i = 0; i < promoLayout.getChildCount(); i++) {
            // An icon counts only once its ImageView holds a drawable, so icons still loading are
            // left out.
            shown += ((ImageView) promoLayout.getChildAt(i)).getDrawable() != null ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void promoListAddsTheFilledPromoPage() throws Exception {
        ContentServer server = ContentServer.start().useAsProxy();
        try {
            category = AppStart.toCategoryScreen();
            // Three base pages plus the promo one; the assert after the wait fails the test if the
            // promo list never arrived.
            waitFor(500, () -> pages() == 4);
            assertEquals(4, pages());

            // two swipes on from the subscribe page, past share/rate
            ViewPager pager = (ViewPager) slider().getChildAt(0);
            pager.setCurrentItem(pager.getCurrentItem() + 2);
            // Idling the main looper lets the pager create the promo fragment and its view before
            // requireView reads it.
            shadowOf(Looper.getMainLooper()).idle();
            LinearLayout promoLayout = promoPage().requireView().findViewById(R.id.promoLayout);
            waitFor(500, () -> icons(promoLayout) == 3);

            assertEquals(3, promoLayout.getChildCount());
            assertEquals(3, icons(promoLayout));
            assertEquals(View.VISIBLE, promoPage().requireView().findViewById(R.id.recommendText).getVisibility());
            promoLayout.getChildAt(1).performClick();
            // getNextStartedActivity also takes the intent off Robolectric's queue, so the later
            // check sees only what the second tap starts.
            assertEquals(Uri.parse("market://details?id=com.example.dots"), shadowOf(category).getNextStartedActivity().getData());
            // with no app for the market scheme the tap opens nothing and the screen stays
            shadowOf(category.getApplication()).checkActivities(true);
            // With checking on, startActivity throws ActivityNotFoundException when no app
            // resolves the intent; the test passes only if the tap survives that and starts
            // nothing.
            promoLayout.getChildAt(1).performClick();
            assertNull(shadowOf(category).getNextStartedActivity());
        } finally {
            // Stopped in finally so a failing assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void failedLoadLeavesTheSliderAsItWas() throws Exception {
        // Proxy pointed at a server that is gone: every request fails at once.
        ContentServer.start().useAsProxy().stop();
        category = AppStart.toCategoryScreen();
        // The condition never holds, so this only lets time pass for the failing request to answer
        // before the slider is checked.
        waitFor(100, () -> false);

        assertEquals(3, pages());
        assertNull(promoPage());
    }
}
