package com.braveren.coloringlib.consume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.braveren.coloringlib.R;
import com.dalrelio.coloringbynumbersmandala.ui.custom.ConsumeLayoutCustom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A tool button as the colouring screen's layout declares it (the app's ConsumeLayoutCustom, attributes from XML). */
@RunWith(RobolectricTestRunner.class)
public class ConsumeLayoutTest {

    private final List<String> calls = new ArrayList<>();
    private ConsumeLayout wand;

    @Before
    public void inflate() {
        wand = new ConsumeLayoutCustom(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.consumeType, "magic_wand")
                        .addAttribute(R.attr.consumeRechargeDuration, "60000")
                        .build());
        wand.setConsumeCallback(new ConsumeLayout.ConsumeCallback() {
            public void onConsumeViewClick(ConsumeType type) {
                calls.add("use " + type);
            }

            public void onValueChange(ConsumeType type, int value) {
            }

            public void onZeroBadgeClick(ConsumeType type) {
                calls.add("zero " + type);
            }

            public void onUnActiveClick(ConsumeType type) {
            }

            public void onActiveClick(ConsumeType type) {
            }
        });
        wand.setBadgeCount(1);
    }

    private TextView badge() {
        return wand.getParentView().findViewById(R.id.consume_badge);
    }

    @Test
    public void emptyButtonAsksForMoreAndRechargesWhenItsCountdownEnds() {
        wand.decCount();
        assertEquals("0", badge().getText().toString());
        View timer = wand.getParentView().findViewById(R.id.consume_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());

        wand.performClick();
        assertEquals(List.of("zero MAGIC_WAND"), calls);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, wand.getCurrentBadgeValue());
        assertEquals(View.INVISIBLE, timer.getVisibility());
    }

    @Test
    public void unlimitedButtonHasNoBadgeAndIsNeverEmpty() {
        wand.disableCounter();
        wand.decCount();
        wand.performClick();
        assertEquals(View.GONE, badge().getVisibility());
        assertEquals(List.of("use MAGIC_WAND"), calls);
    }

    @Test
    public void selectedButtonShrinksItsIconUntilUnselected() {
        View icon = wand.getParentView().findViewById(R.id.icon_layout);
        wand.setSelected();
        assertEquals(0.9f, icon.getScaleX(), 0f);
        wand.setUnselected();
        assertEquals(1f, icon.getScaleX(), 0f);
    }
}
