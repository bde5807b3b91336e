/*
 * Runs XMLParser the way the splash screen does: on AsyncTask's thread pool, with the callback on
 * the main thread and ContentServer as proxy. parse resets models, starts the task and polls until
 * the callback has stored the pictures and tabs. serverDown leaves the proxy aimed at a port where
 * nothing listens. With it the tests check the catalogue saved by an earlier parse and the
 * fallback from a damaged saved file.
 */
package com.dalrelio.coloringbynumbersmandala.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.model.CategoryTab;
import com.dalrelio.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The catalogue as the splash screen loads it: XMLParser on the thread pool, result on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

    private ContentServer server;
    private ArrayList<ImageModel> models;
    private ArrayList<CategoryTab> tabs;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start().useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void parse() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Only models is reset, so a null models means this run's callback has not arrived yet;
        // tabs keeps the previous run's value until then.
        models = null;
        new XMLParser(context, (modelList, categoryTabList) -> {
            models = modelList;
            tabs = categoryTabList;
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Up to 500 tries of 10 ms: the sleep gives the pool thread real time, and the idle runs
        // the result posted to the main thread.
        for (int i = 0; i < 500 && models == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the catalogue never arrived", models);
    }

    /** The proxy points at a server that is gone: every request fails at once. */
    private void serverDown() throws Exception {
        server.stop();
        // A fresh server is started only to get a port and is then stopped, so nothing listens
        // there; only http.proxyPort is rewritten.
        server = ContentServer.start();
        int downPort = server.port();
        server.stop();
        System.setProperty("http.proxyPort", String.valueOf(downPort));
    }

    /**
     * Keeps catalogue order and selects by tag membership.
     */
    private static List<ImageModel> tagged(List<ImageModel> models, String tag) {
        List<ImageModel> result = new ArrayList<>();
        for (ImageModel model : models) {
            if (model.getTags().contains(tag)) {
                result.add(model);
            }
        }
        return result;
    }

    @Test
    public void onlinePicturesOfflinePicturesAndTabsArrive() throws Exception {
        parse();

        List<ImageModel> online = tagged(models, "mandala");
        // Each online picture's other names derive from its base name: mandala_0.png gives
        // mandala_0_m.png and zones_mandala_0.xml.
        assertEquals(4, online.size());
        ImageModel first = online.get(0);
        assertEquals("mandala_0.png", first.getPicName());
        assertEquals("mandala_0_m.png", first.getPic_mName());
        assertEquals("zones_mandala_0.xml", first.getZoneName());
        assertTrue(first.isOnline());
        // on the first start the first two online pictures are free for a while
        assertTrue(online.get(1).isAvailable() && online.get(1).isTimer());
        assertFalse(online.get(2).isAvailable());

        List<ImageModel> offline = tagged(models, "offline");
        assertEquals(34, offline.size());
        // Offline pictures are numbered from pic_0, so index 33 is the 34th and last.
        assertEquals("pic_33.png", offline.get(33).getPicName());
        assertFalse(offline.get(0).isOnline());
        assertTrue(offline.get(0).isAvailable());

        assertEquals(3, tabs.size());
        assertEquals("mandala", tabs.get(0).getTitle());
        assertEquals("offline", tabs.get(1).getTitle());
        assertEquals("my", tabs.get(2).getTitle());
        assertEquals("Mandala", tabs.get(0).getTitleLocalize());
    }

    @Test
    public void savedCatalogueIsUsedWhenTheServerIsDown() throws Exception {
        parse();
        // The first parse saves the catalogue; with the server down the second parse must fall
        // back on it and still give all four online pictures.
        serverDown();

        parse();

        List<ImageModel> online = tagged(models, "mandala");
        assertEquals(4, online.size());
        assertEquals("mandala_3.png", online.get(3).getPicName());
        assertTrue(online.get(3).isOnline());
        assertEquals(34, tagged(models, "offline").size());
    }

    @Test
    public void aTruncatedSavedCatalogueStillGivesTheOfflinePictures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A saved catalogue cut off inside its first picture element, so reading it fails partway.
        try (FileOutputStream out = context.openFileOutput("my_data.xml", Context.MODE_PRIVATE)) {
            out.write("<?xml version='1.0' encoding='UTF-8' ?><data><picture picName=\"mandala_0.png\"".getBytes());
        }
        serverDown();

        parse();
        assertEquals(34, tagged(models, "offline").size());

        // XMLParserMainThread delivers through the callback before its constructor returns, since
        // models is checked right after; like XMLParser, it must still give the 34 offline
        // pictures from the damaged file.
        new XMLParserMainThread(context, (modelList, categoryTabList) -> models = modelList);
        assertEquals(34, tagged(models, "offline").size());
    }
}
