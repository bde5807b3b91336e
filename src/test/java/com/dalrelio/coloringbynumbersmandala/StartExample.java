/*
 * Drives the whole app end to end under Robolectric with native graphics, while ContentServer
 * answers as the HTTP proxy. The launcher activity is built first, then each activity the previous
 * one asks to start is built in turn by launchActivity, and screenshot renders every reached
 * screen to a PNG file. The last stage reads the open picture's zone XML and pixel size from the
 * assets, then selects one palette colour at a time and taps that colour's zone points through
 * tap. The server is stopped in a finally block so a failing step does not leave it running.
 */
package com.dalrelio.coloringbynumbersmandala;

import static com.dalrelio.coloringbynumbersmandala.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.ColoringLib;
import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.Zone;
import com.braveren.coloringlib.utils.XMLMonk;
import com.dalrelio.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command (README): the host's part of running the app here. It starts the content
 * server stand-in and points the proxy settings at it, launches the manifest's launcher activity
 * under MyApplication, starts each activity the app asks for, and saves a screenshot of every
 * screen it reaches under target/screens/. Then it plays a user who opens the first picture on
 * show and colours it to the end. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // useAsProxy points the proxy settings at this server; the finally block below is what
        // undoes it.
        ContentServer server = ContentServer.start().useAsProxy();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = launchActivity(launch);
            screenshot(splash, "1-splash");

            // the splash screen opens the category screen once the catalogue has arrived
            Intent next = null;
            // Polls up to 100 times, advancing the looper 100 ms and sleeping 20 ms so loading
            // threads get real time, which allows about 10 simulated seconds. If the splash never
            // starts anything, next stays null and launchActivity fails with a
            // NullPointerException.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(splash).getNextStartedActivity();
            }
            Activity category = launchActivity(next);
            RecyclerView grid = findGrid(category.getWindow().getDecorView());
            // Waits, at most 500 tries of 10 ms, until the grid exists, has a laid-out cell and
            // that cell's progress view is gone; a null grid simply keeps the condition false.
            waitFor(500, () -> grid != null && grid.getChildCount() > 0
                    && grid.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE);
            screenshot(category, "2-category");

            // a user taps the first picture of the tab on show: the category screen opens it
            grid.getChildAt(0).findViewById(R.id.imgCategoryItem).performClick();
            // Runs the click's posted work so the start request is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            ColoringLib coloring = (ColoringLib) launchActivity(shadowOf(category).getNextStartedActivity());
            waitFor(500, coloring::isLoadComplete);
            // One simulated second lets posted drawing work settle before the screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screenshot(coloring, "3-coloring");

            // the user colours it: each palette colour, then each zone with that number
            String zones = MyApplication.getInstance().getImageModel().getZoneName();
            // Palette child g is taken to be the colour of group g in the zones file, so groups
            // and palette buttons are walked with the same index.
            List<ColorGroup> groups = new XMLMonk().readXML(coloring.getAssets().open(zones));
            ViewGroup palette = coloring.findViewById(R.id.selectionPalette);
            View picture = coloring.findViewById(R.id.coloringView);
            // inJustDecodeBounds fills only outWidth and outHeight without decoding pixels; tap
            // needs that size to map picture points to view points.
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(coloring.getAssets().open(MyApplication.getInstance().getImageModel().getPicName()), null, size);
            for (int g = 0; g < groups.size(); g++) {
                palette.getChildAt(g).performClick();
                for (Zone zone : groups.get(g).getZones()) {
                    tap(picture, size.outWidth, size.outHeight, zone.getX(), zone.getY());
                }
                // Each colour's taps are handled before the next colour is selected.
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screenshot(coloring, "4-coloured");
        } finally {
            server.stop();
        }
    }

    /** A finger tap on the picture point (x, y) of a w x h picture fitted into the view. */
    private static void tap(View view, int w, int h, int x, int y) {
        // Fits the picture inside the view at its aspect ratio, centres it, and aims at the middle
        // of pixel (x, y). Example: a 360x500 view and a 1000x1000 picture give scale 0.36 and a
        // vertical margin of (500 - 360) / 2 = 70, so pixel (10, 20) lands at (3.78, 77.38).
        float scale = Math.min(view.getWidth() / (float) w, view.getHeight() / (float) h);
        float viewX = (view.getWidth() - w * scale) / 2 + (x + 0.5f) * scale;
        float viewY = (view.getHeight() - h * scale) / 2 + (y + 0.5f) * scale;
        // Down and up share one down time and point, 50 ms apart, so the view sees a single short
        // tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, viewX, viewY, 0));
    }

    /**
     * The intent must name an explicit component; its class is loaded by name, and setup creates,
     * starts and resumes it with that intent.
     */
    private static Activity launchActivity(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first shown RecyclerView, skipping grids on hidden
     * pages, or null when none is shown.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the result is ignored, and
        // FileOutputStream fails if the folder is still missing.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
