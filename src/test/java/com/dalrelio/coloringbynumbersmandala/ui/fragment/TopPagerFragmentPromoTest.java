package com.dalrelio.coloringbynumbersmandala.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ui.listener.CategoryImageListener;
import com.dalrelio.stubs.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The promo page fills itself from the promo server, or stays empty when the server does not answer. */
@RunWith(RobolectricTestRunner.class)
public class TopPagerFragmentPromoTest {

    /** The category screen's part: a host that hears the page's taps. */
    public static class Host extends FragmentActivity implements CategoryImageListener {
        String promoClicked;

        @Override public void onImageClick(ImageModel imageModel, String tagSelected, boolean isRewarded) { }
        @Override public void onRateClick() { }
        @Override public void onShareClick() { }
        @Override public void onPPLinkClick() { }
        @Override public void onSubscribeClick() { }
        @Override public void onPromoClick(String promo) {
            promoClicked = promo;
        }
    }

    private Host host;

    private void showPage() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TopPagerFragmentPromo.newInstance()).commitNow();
    }

    /** Runs the main looper until the condition holds or the tries (10 ms each) run out. */
    private static void waitFor(int tries, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void dropGlide() {
        Glide.tearDown();
    }

    @Test
    public void promoListFillsThePage() throws Exception {
        ContentServer server = ContentServer.start().useAsProxy();
        try {
            showPage();
            LinearLayout promoLayout = host.findViewById(R.id.promoLayout);
            waitFor(500, () -> promoLayout.getChildCount() == 3
                    && ((ImageView) promoLayout.getChildAt(2)).getDrawable() != null);

            assertEquals(3, promoLayout.getChildCount());
            assertEquals(View.VISIBLE, host.findViewById(R.id.recommendText).getVisibility());
            for (int i = 0; i < 3; i++) {
                assertNotNull("icon " + i, ((ImageView) promoLayout.getChildAt(i)).getDrawable());
            }
            promoLayout.getChildAt(1).performClick();
            assertEquals("com.example.dots", host.promoClicked);
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedLoadLeavesThePageAsItWas() throws Exception {
        // Proxy pointed at a server that is gone: the request fails at once.
        ContentServer.start().useAsProxy().stop();
        showPage();
        waitFor(100, () -> false);

        assertEquals(0, ((LinearLayout) host.findViewById(R.id.promoLayout)).getChildCount());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.recommendText).getVisibility());
    }
}
