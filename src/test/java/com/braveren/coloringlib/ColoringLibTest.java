package com.braveren.coloringlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.braveren.coloringlib.consume.CallbackToConsume;
import com.braveren.coloringlib.consume.ConsumeLayout;
import com.braveren.coloringlib.consume.ConsumeType;
import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.model.Zone;
import com.braveren.coloringlib.observers.ColoringListener;
import com.braveren.coloringlib.observers.LoadingPictureObserver;
import com.braveren.coloringlib.palette.PaletteListener;
import com.braveren.coloringlib.utils.XMLMonk;
import com.dalrelio.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The library as the colouring screen uses it: load, colour, tools, save and resume, reset. */
@RunWith(RobolectricTestRunner.class)
public class ColoringLibTest {

    /** Built in ColoringActivity's order (model, folders, api, tools, views, listener, size, task); layout in code. */
    public static class Screen extends ColoringLib implements LoadingPictureObserver {
        static ImageModel model;
        final List<String> events = new ArrayList<>();
        ConsumeLayout hint;
        ConsumeLayout wand;
        Boolean started;
        int progressMax;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            imageModel = model;
            super.onCreate(savedInstanceState);
            setDirectoryNameSaveMin("online_bitmaps");
            setXmlOfflinePrefix("online_");
            api = "http://data.example/coloring-by-numbers-mandala-data/";
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            hint = tool(root, "hint");
            wand = tool(root, "magic_wand");
            setConsumeViewListener(new CallbackToConsume() {
                public void setSelected(ConsumeType type) {
                    button(type).setSelected();
                }

                public void setUnselected(ConsumeType type) {
                    button(type).setUnselected();
                }

                public void onEmptyZoneClick(ConsumeType type) {
                    events.add("onEmptyZoneClick " + type);
                }

                public void setActiveState(ConsumeType type, boolean active) {
                    button(type).setActiveState(active);
                    if (type != ConsumeType.HINT) {
                        hint.setActiveState(!active);
                    }
                }

                public void decCount(ConsumeType type) {
                    button(type).decCount();
                }
            });
            coloringView = new TouchView(this, null);
            root.addView(coloringView, new LinearLayout.LayoutParams(-1, 0, 1f));
            palette = new com.braveren.coloringlib.palette.SelectionPalette(this, null);
            root.addView(palette);
            setContentView(root);
            listener = (ColoringListener) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{ColoringListener.class},
                    (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0])));
            displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            new InitGameAsync(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            coloringView.setZoom(0.999F);
        }

        private ConsumeLayout tool(LinearLayout root, String type) {
            ConsumeLayout layout = new ConsumeLayout(this, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.consumeType, type).build());
            layout.setConsumeCallback(new ConsumeLayout.ConsumeCallback() {
                public void onConsumeViewClick(ConsumeType t) {
                    onConsumeClick(t, layout.isEnableCounter(), layout.getCurrentBadgeValue());
                }

                public void onValueChange(ConsumeType t, int value) {
                }

                public void onZeroBadgeClick(ConsumeType t) {
                }

                public void onUnActiveClick(ConsumeType t) {
                }

                public void onActiveClick(ConsumeType t) {
                }
            });
            root.addView(layout);
            return layout;
        }

        ConsumeLayout button(ConsumeType type) {
            return type == ConsumeType.HINT ? hint : wand;
        }

        @Override
        protected void onPause() {
            super.onPause();
            if (isLoadComplete()) {
                coloring.hideHighlight();
                saveMiniBitmap();
                new XMLMonk().writeXML(this, "online_" + imageModel.getZoneName(), null, buildXMLNodes());
            }
        }

        public void onPreExecute() {
        }

        public void onProgressUpdate(Integer... values) {
        }

        public void setMaxProgress(int max) {
            progressMax = max;
        }

        public void startGameFromAsync(boolean result) {
            if (!result && isTryLoadFromOnline()) {
                new InitGameAsync(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            started = result;
            hint.setActiveState(false);
            palette.setPaletteListener(new PaletteListener() {
                public void onButtonClick(int color, int counter) {
                    onColorButtonClick(color, false);
                }

                public void onSilentButtonClick(int color) {
                    onColorButtonClick(color, true);
                }
            });
        }

        int count(String event) {
            return Collections.frequency(events, event);
        }
    }

    private ActivityController<Screen> controller;

    private Screen open(String name, boolean online) throws InterruptedException {
        ImageModel model = new ImageModel();
        model.setPicName(name + ".png");
        model.setPic_mName(name + "_m.png");
        model.setZoneName("zones_" + name + ".xml");
        model.setOnline(online);
        Screen.model = model;
        controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        for (int i = 0; i < 500 && screen.started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, screen.started);
        return screen;
    }

    /** Taps the picture point (x, y) on the fitted picture. */
    private static void tap(Screen screen, int x, int y) {
        TouchView view = screen.coloringView;
        float s = Math.min(view.getWidth() / (float) screen.coloring.getWidth(), view.getHeight() / (float) screen.coloring.getHeight());
        float vx = (view.getWidth() - screen.coloring.getWidth() * s) / 2 + (x + 0.5f) * s;
        float vy = (view.getHeight() - screen.coloring.getHeight() * s) / 2 + (y + 0.5f) * s;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, vx, vy, 0));
    }

    private static ColorGroup group(Screen screen, int index) {
        return screen.coloring.getGroups().get(index);
    }

    private static void colourGroup(Screen screen, int index) {
        screen.palette.getChildAt(index).performClick();
        for (Zone zone : group(screen, index).getZones()) {
            tap(screen, zone.getX(), zone.getY());
        }
    }

    @Test
    public void offlinePictureIsColouredToTheEndThenCleaned() throws Exception {
        Screen screen = open("pic_5", false);
        assertEquals(5, screen.coloring.getZonesSize());
        assertEquals(0, screen.palette.getCurrColor());
        assertTrue(screen.events.containsAll(Arrays.asList("getCountOfZoneGroups 3", "onColoringFirstStart", "onColoringStart")));

        colourGroup(screen, 1);
        assertEquals(3, screen.coloring.getColoredZonesCount());
        assertEquals(1, screen.count("onOneColorDisabled"));
        assertFalse(screen.palette.getChildAt(1).isEnabled());
        colourGroup(screen, 0);
        colourGroup(screen, 2);

        assertEquals(3, screen.count("onOneColorDisabled"));
        assertEquals(1, screen.count("onAllColorsDisabled"));
        assertTrue(screen.coloring.checkColorsEnd());
        Bitmap done = screen.coloring.getBitmap();
        Bitmap expected = BitmapFactory.decodeStream(screen.getAssets().open("pic_5_col.png"));
        int[] actual = new int[300 * 300];
        int[] oracle = new int[300 * 300];
        done.getPixels(actual, 0, 300, 0, 0, 300, 300);
        expected.getPixels(oracle, 0, 300, 0, 0, 300, 300);
        assertArrayEquals(oracle, actual);

        screen.resetColoring();
        screen.updColoringView();
        assertEquals(0, screen.coloring.getColoredZonesCount());
        assertEquals(0, screen.palette.getCurrColor());
        assertTrue(screen.palette.getChildAt(1).isEnabled());
        assertEquals("getCountOfColoredZoneGroups 0", screen.events.get(screen.events.size() - 1));
    }

    @Test
    public void aWrongColourFillsNothing() throws Exception {
        Screen screen = open("pic_5", false);
        screen.palette.getChildAt(0).performClick();
        Zone other = group(screen, 1).getZones().get(0);
        tap(screen, other.getX(), other.getY());
        assertEquals(0, screen.coloring.getColoredZonesCount());
        assertEquals(0, screen.count("onZoneColored null"));
    }

    @Test
    public void onlinePictureLoadsFromTheContentServer() throws Exception {
        ContentServer server = ContentServer.start().useAsProxy();
        try {
            Screen screen = open("mandala_0", true);
            assertEquals(13, screen.coloring.getZonesSize());
            assertEquals(4, screen.palette.getChildCount());
            assertEquals(new File("stubs/content/data.example/coloring-by-numbers-mandala-data/mandala_0.png").length(), screen.progressMax);
        } finally {
            server.stop();
        }
    }

    @Test
    public void magicWandColoursTheTappedZonesGroup() throws Exception {
        Screen screen = open("pic_8", false);
        screen.wand.performClick();
        Zone zone = group(screen, 1).getZones().get(0);
        tap(screen, zone.getX(), zone.getY());

        assertTrue(group(screen, 1).isDone());
        assertEquals(group(screen, 1).getZones().size(), screen.coloring.getColoredZonesCount());
        assertEquals(1, screen.count("onZoneColored MAGIC_WAND"));
        assertEquals(2, screen.wand.getCurrentBadgeValue());
        Zone next = group(screen, 2).getZones().get(0);
        tap(screen, next.getX(), next.getY());
        assertFalse(next.isColored());
    }

    @Test
    public void hintZoomsToAZoneOfTheChosenColour() throws Exception {
        Screen screen = open("pic_13", false);
        screen.hint.performClick();
        assertEquals(3, screen.hint.getCurrentBadgeValue());

        screen.palette.getChildAt(2).performClick();
        screen.hint.performClick();
        assertEquals(2, screen.hint.getCurrentBadgeValue());
        assertTrue(group(screen, 2).getZones().contains(screen.coloring.getHintZone()));
        assertEquals(1, screen.count("buttonZoomVisibility true"));
        screen.onZoomButtonClick();
        assertEquals("onZoomClick", screen.events.get(screen.events.size() - 1));
        assertTrue(screen.count("buttonZoomVisibility false") > 0);
    }

    @Test
    public void pauseSavesStateAndThumbnailAndReopeningResumes() throws Exception {
        Screen screen = open("pic_0", false);
        colourGroup(screen, 2);
        controller.pause().stop().destroy();

        File mini = new File(screen.getFilesDir(), "online_bitmaps/pic_0_m.png");
        Bitmap thumbnail = BitmapFactory.decodeFile(mini.getPath());
        assertEquals(300, thumbnail.getWidth());
        assertNotNull(screen.getFileStreamPath("online_zones_pic_0.xml"));

        Screen again = open("pic_0", false);
        assertEquals(1, again.coloring.getColoredZonesCount());
        assertTrue(group(again, 2).isDone());
        assertEquals(0, again.count("onColoringFirstStart"));
        assertEquals(1, again.count("getCountOfColoredZoneGroups 1"));
    }

    @Test
    public void aBrokenSavedStateIsRetriedWithoutIt() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(
                org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "online_zones_pic_1.xml"))) {
            out.write("<zones><color value=\"#FF0000\"><zone x=\"40\" y=\"40\"/>".getBytes());
        }
        Screen screen = open("pic_1", false);
        assertEquals(1, screen.events.stream().filter(e -> e.startsWith("onColoringLoadFailed")).count());
        assertEquals(7, screen.coloring.getZonesSize());
        assertFalse(screen.isTryLoadFromOnline());
        assertNull(screen.coloring.getHintZone());
    }
}
