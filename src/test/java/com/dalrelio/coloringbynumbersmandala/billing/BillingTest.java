/*
 * Tests subscriptions through the app-wide BillingDataSource from MyApplication, which every test
 * shares. Before each test a listener turns click and success callbacks into strings, and the test
 * waits for the gold weekly price so that prices are present. After each test the purchases
 * recorded in BillingClient are cleared so a bought tier does not leak into the next test. The
 * tests read prices, drive SubscribeDialog into launchBillingFlow, or attach the data source to an
 * activity lifecycle to see a recorded purchase restored on start.
 */
package com.dalrelio.coloringbynumbersmandala.billing;

import static com.dalrelio.coloringbynumbersmandala.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.dalrelio.coloringbynumbersmandala.MyApplication;
import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.SubscribeDialog;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeType;
import com.dalrelio.feature.billing.BillingDataSource;
import com.dalrelio.feature.billing.constant.SkuType;
import com.dalrelio.feature.billing.listener.BillingListenerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Subscriptions through BillingDataSource and SubscribeDialog as the screens join them, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final List<String> events = new ArrayList<>();
    private BillingDataSource billing;

    @Before
    public void listen() throws Exception {
        billing = MyApplication.getInstance().getBilling();
        billing.setBillingListener(new BillingListenerAdapter() {
            @Override public void subscribeClickedResponse(boolean isUpdate, String sku) { events.add("clicked " + sku); }
            @Override public void onSubscribedSuccess(boolean restored, String sku) { events.add("subscribed " + restored + " " + sku); }
        });
        // Prices arrive asynchronously; after at most 300 tries of 10 ms the test goes on and its
        // own assertions report a missing price.
        waitFor(300, () -> billing.getPrice(SubscribeType.GOLD_WEEK.getSku()) != null);
    }

    @After
    public void emptyAccount() {
        BillingClient.clearPurchases();
    }

    @Test
    public void weeklyPricesArrive() {
        assertEquals("$0.99", billing.getPrice(SubscribeType.BRONZE_WEEK.getSku()));
        assertEquals("$1.49", billing.getPrice(SubscribeType.SILVER_WEEK.getSku()));
        assertEquals("$2.99", billing.getPrice(SubscribeType.GOLD_MONTH.getSku()));
    }

    @Test
    public void chosenTierLaunchesTheFlowAndStaysUnpaid() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog gets the three weekly prices, and its callback hands the chosen tier's sku,
        // with the current subscription id, to launchBillingFlow.
        SubscribeDialog dialog = SubscribeDialog.newInstance(
                billing.getPrice(SubscribeType.BRONZE_WEEK.getSku()),
                billing.getPrice(SubscribeType.SILVER_WEEK.getSku()),
                billing.getPrice(SubscribeType.GOLD_WEEK.getSku())
        ).setSubscribeDialogCallback(type -> billing.launchBillingFlow(activity, SkuType.SUBS, type.getSku(),
                MyApplication.getInstance().getCurrentSubscribeId()));
        dialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gold: $1.99 a week", ((android.widget.TextView) dialog.getDialog().findViewById(R.id.goldPrice)).getText().toString());

        dialog.getDialog().findViewById(R.id.goldSubscribeButton).performClick();
        // The first wait ends at the click callback; the second always runs its full 20 tries,
        // giving a late success callback time to arrive so the assertions can show none came.
        waitFor(300, () -> !events.isEmpty());
        waitFor(20, () -> false);

        // With no purchase completed the dialog is closed, only the click is recorded, and no
        // current subscription id is set.
        assertFalse(dialog.isAdded());
        assertEquals(List.of("clicked gold_week"), events);
        assertNull(MyApplication.getInstance().getCurrentSubscribeId());
    }

    @Test
    public void paidSubscriptionIsRestoredOnStart() throws Exception {
        // The silver monthly purchase exists before the activity starts, so the data source
        // reports it as restored, the true in the event.
        BillingClient.recordPurchase(SubscribeType.SILVER_MONTH.getSku());
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).create();
        // Attached after create, so the start that follows is the lifecycle event the data source
        // reacts to.
        screen.get().getLifecycle().addObserver(billing);

        screen.start();
        waitFor(300, () -> !events.isEmpty());

        assertEquals(List.of("subscribed true silver_month"), events);
    }

    @Test
    public void skuMapsToItsTier() {
        // Every SubscribeType's sku maps back to that type, and an sku matching none of them maps
        // to NONE.
        for (SubscribeType type : SubscribeType.values()) {
            MyApplication.getInstance().setCurrentSubscribeId(type.getSku());
            assertEquals(type, MyApplication.getInstance().getCurrentSubscribeType());
        }
        MyApplication.getInstance().setCurrentSubscribeId("unknown_sku");
        assertEquals(SubscribeType.NONE, MyApplication.getInstance().getCurrentSubscribeType());
    }
}
