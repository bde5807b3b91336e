/*
 * Runs a colour-by-number screen over a Coloring. It loads the picture in the background, routes
 * taps from TouchView into plain painting or an armed tool, and keeps the palette, the tool
 * buttons and the app listener in step. Until onLoaded sets coloring, most public methods return
 * early. A bomb or wand is armed by onConsumeClick, used and disarmed by a picture tap, and disarm
 * re-enables the hint button only when a colour is chosen. A load that fails on the saved state
 * sets flags so the next InitGameAsync skips that state.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.braveren.coloringlib.consume.CallbackToConsume;
import com.braveren.coloringlib.consume.ConsumeType;
import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.model.Zone;
import com.braveren.coloringlib.observers.ColoringListener;
import com.braveren.coloringlib.observers.LoadingPictureObserver;
import com.braveren.coloringlib.palette.SelectionPalette;
import com.braveren.coloringlib.utils.FileUtil;
import com.braveren.coloringlib.utils.XMLMonk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Base of the colouring screen. The subclass sets imageModel, api, displaySize, coloringView,
 * palette and listener, then runs InitGameAsync; this class does the colouring, the tools, the
 * zoom and the saved state.
 */
public class ColoringLib extends AppCompatActivity {
    private static final String TAG = ColoringLib.class.getSimpleName();
    /**
     * Longest side of the progress thumbnail, in pixels.
     */
    private static final int MINI_SIZE = 300;
    /**
     * Zoom, relative to the fitted picture, used to show the hinted zone.
     */
    private static final float HINT_ZOOM = 3f;

    protected ImageModel imageModel;
    protected String api;
    protected Point displaySize;
    protected TouchView coloringView;
    protected SelectionPalette palette;
    protected Coloring coloring;
    protected ColoringListener listener;

    private String directoryNameSaveMin = "online_bitmaps";
    private String xmlOfflinePrefix = "online_";
    private boolean loadComplete;
    private boolean tryLoadFromOnline;
    /**
     * Set when a load from the saved state fails; read and cleared by the next InitGameAsync
     * constructor.
     */
    private boolean skipSavedState;
    private CallbackToConsume consumeCallback;
    /**
     * The bomb or wand waiting for a picture tap, or null; the hint is never stored here.
     */
    private ConsumeType armedTool;
    /**
     * Whether using the armed tool must lower its count, taken from isEnableCounter when it was
     * armed.
     */
    private boolean armedToolCounted;

    private final TouchView.TouchListener touchListener = new TouchView.TouchListener() {
        @Override
        public void onTap(int x, int y) {
            onPictureTap(x, y);
        }

        @Override
        public void onZoomChanged(boolean zoomedIn) {
            listener.buttonZoomVisibility(zoomedIn);
        }
    };

    public void setDirectoryNameSaveMin(String directoryNameSaveMin) {
        this.directoryNameSaveMin = directoryNameSaveMin;
    }

    public String getDirectoryNameSaveMin() {
        return directoryNameSaveMin;
    }

    public void setXmlOfflinePrefix(String xmlOfflinePrefix) {
        this.xmlOfflinePrefix = xmlOfflinePrefix;
    }

    public String getXmlOfflinePrefix() {
        return xmlOfflinePrefix == null ? "online_" : xmlOfflinePrefix;
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    /**
     * True once after a load from a saved state failed: the next InitGameAsync loads the picture
     * without it.
     */
    public boolean isTryLoadFromOnline() {
        // Read-and-clear, so only the first caller after a failure sees true.
        boolean retry = tryLoadFromOnline;
        tryLoadFromOnline = false;
        return retry;
    }

    public void setConsumeViewListener(CallbackToConsume consumeCallback) {
        this.consumeCallback = consumeCallback;
    }

    /** Writes the progress thumbnail as getDirectoryNameSaveMin()/pic_mName in private files. */
    public void saveMiniBitmap() {
        if (!loadComplete || imageModel.getPic_mName() == null) {
            return;
        }
        Bitmap full = coloring.getBitmap();
        // The factor never enlarges: a 1200x900 picture gives 0.25 and a 300x225 thumbnail, while
        // a 200x100 picture keeps factor 1.
        float f = Math.min(1f, MINI_SIZE / (float) Math.max(full.getWidth(), full.getHeight()));
        Bitmap mini = Bitmap.createScaledBitmap(full, Math.round(full.getWidth() * f), Math.round(full.getHeight() * f), true);
        File dir = FileUtil.getSaveMinDir(this, getDirectoryNameSaveMin());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, imageModel.getPic_mName()))) {
            mini.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveMiniBitmap", e);
        }
        // createScaledBitmap returns the source itself when the size is unchanged; this check
        // keeps the displayed bitmap from being recycled.
        if (mini != full) {
            mini.recycle();
        }
    }

    /** The groups with their zones' colored flags, for XMLMonk.writeXML. */
    public ArrayList<ColorGroup> buildXMLNodes() {
        // Copies the list only; the groups and zones are shared, so their flags are the current
        // ones.
        return coloring == null ? new ArrayList<>() : new ArrayList<>(coloring.getGroups());
    }

    /** A palette colour was chosen (silent: by the library, not a tap). */
    public void onColorButtonClick(int color, boolean silent) {
        if (coloring == null) {
            return;
        }
        coloring.colorSet(color);
        updateImage();
        // With no tool armed, choosing a colour enables the hint; while a tool is armed the hint
        // stays off until disarm.
        if (armedTool == null && consumeCallback != null) {
            consumeCallback.setActiveState(ConsumeType.HINT, true);
        }
        listener.onPaletteItemSelect(silent, coloring.groupIndex(color));
    }

    public void onZoomButtonClick() {
        if (coloring != null) {
            coloringView.setZoom(1f);
        }
        listener.buttonZoomVisibility(false);
        listener.onZoomClick();
    }

    /**
     * A tool button was pressed. The hint marks and shows a zone of the current colour; the bomb
     * and the wand are armed for the next tap (pressed again: disarmed).
     */
    public void onConsumeClick(ConsumeType type, boolean isEnableCounter, int badgeValue) {
        // A counted tool whose badge is 0 does nothing.
        if (coloring == null || (isEnableCounter && badgeValue <= 0)) {
            return;
        }
        if (type == ConsumeType.HINT) {
            // The hint needs no tool armed and a colour chosen; its count drops only when a zone
            // was actually found.
            Zone zone = armedTool == null && coloring.getCurrColor() != 0 ? coloring.showHint() : null;
            if (zone != null) {
                coloringView.zoomTo(zone.getX(), zone.getY(), HINT_ZOOM);
                if (isEnableCounter) {
                    consumeCallback.decCount(type);
                }
            }
            return;
        }
        // Pressing the armed tool again only disarms it. Pressing the other tool disarms the first
        // and arms the new one: with the bomb armed, pressing the wand gives BOMB != WAND, so the
        // bomb goes off and the wand goes on.
        ConsumeType wasArmed = armedTool;
        if (wasArmed != null) {
            disarm();
        }
        if (wasArmed != type) {
            armedTool = type;
            armedToolCounted = isEnableCounter;
            consumeCallback.setSelected(type);
            consumeCallback.setActiveState(type, true);
        }
    }

    /**
     * Reads coloring, so it is only reached after the picture has loaded.
     */
    private void disarm() {
        ConsumeType tool = armedTool;
        armedTool = null;
        consumeCallback.setUnselected(tool);
        consumeCallback.setActiveState(tool, false);
        consumeCallback.setActiveState(ConsumeType.HINT, coloring.getCurrColor() != 0);
    }

    private void onPictureTap(int x, int y) {
        Zone zone = coloring.zoneAt(x, y);
        // Taken before painting so afterColoring can tell whether this tap finished a group.
        int doneGroups = coloring.getDoneGroupsCount();
        ConsumeType tool = armedTool;
        if (tool == null) {
            // A plain tap colours only a zone of the current colour; a wrong colour or an already
            // coloured zone returns false and nothing else happens.
            if (zone != null && coloring.paint(zone, coloring.getCurrColor())) {
                afterColoring(null, doneGroups);
            }
            return;
        }
        listener.hitPoint(tool, x, y);
        int painted;
        if (tool == ConsumeType.BOMB) {
            // Radius is one eighth of the shorter picture side, in picture pixels; for example,
            // 800x600 gives 75.
            painted = coloring.paintAround(x, y, Math.min(coloring.getWidth(), coloring.getHeight()) / 8);
        } else {
            painted = zone == null ? 0 : coloring.paintGroupOf(zone);
        }
        // A tool that coloured nothing stays armed and keeps its count.
        if (painted == 0) {
            consumeCallback.onEmptyZoneClick(tool);
            return;
        }
        if (armedToolCounted) {
            consumeCallback.decCount(tool);
        }
        disarm();
        afterColoring(tool, doneGroups);
    }

    /** Progress, complete groups and the end after zones were coloured. */
    private void afterColoring(ConsumeType tool, int doneGroupsBefore) {
        // Order: redraw, report the zone, refresh the palette if a group was completed, then
        // either signal the end or move the palette on once the current colour is finished.
        updateImage();
        listener.onZoneColored(tool);
        int doneGroups = coloring.getDoneGroupsCount();
        listener.getCountOfColoredZoneGroups(doneGroups);
        if (doneGroups > doneGroupsBefore) {
            palette.refresh();
            listener.onOneColorDisabled();
        }
        if (coloring.checkColorsEnd()) {
            listener.onAllColorsDisabled();
        } else if (coloring.getCurrColor() != 0 && coloring.getGroups().get(coloring.groupIndex(coloring.getCurrColor())).isDone()) {
            palette.selectNext();
        }
    }

    /** Every zone back to uncoloured, palette without selection. */
    public void resetColoring() {
        if (coloring == null) {
            return;
        }
        // Disarming first restores the button states while the current colour is still set; after
        // reset it is 0, so the hint goes off.
        if (armedTool != null) {
            disarm();
        }
        coloring.reset();
        palette.setGroups(coloring.getGroups());
        consumeCallback.setActiveState(ConsumeType.HINT, false);
        listener.getCountOfColoredZoneGroups(0);
    }

    /** Shows the picture again fitted to the view. */
    public void updColoringView() {
        if (coloring != null) {
            coloringView.bind(coloring, touchListener);
        }
    }

    public void updateImage() {
        if (coloring != null) {
            coloringView.invalidate();
        }
    }

    private void onLoaded(Coloring loaded, boolean resumed) {
        coloring = loaded;
        coloringView.bind(coloring, touchListener);
        palette.setGroups(coloring.getGroups());
        loadComplete = true;
        listener.getCountOfZoneGroups(coloring.getGroups().size());
        listener.getCountOfColoredZoneGroups(coloring.getDoneGroupsCount());
        // resumed means the state came from the saved file; only a fresh picture gets
        // onColoringFirstStart.
        if (!resumed) {
            listener.onColoringFirstStart();
        }
        listener.onColoringStart();
    }

    /**
     * Loads the picture in the background: line art from the assets (offline) or from api + name
     * (online), zones from the saved state (getXmlOfflinePrefix() + zoneName in private files) or
     * else from the same place as the picture. Progress is in bytes read.
     */
    protected static class InitGameAsync extends AsyncTask<Void, Integer, Boolean> {
        private final WeakReference<ColoringLib> libRef;
        private final WeakReference<LoadingPictureObserver> observerRef;
        private final Context context;
        private final ImageModel model;
        private final String api;
        private final File savedState;
        private Coloring loaded;
        private String error;

        public InitGameAsync(ColoringLib lib, LoadingPictureObserver observer) {
            libRef = new WeakReference<>(lib);
            observerRef = new WeakReference<>(observer);
            context = lib.getApplicationContext();
            model = lib.imageModel;
            api = lib.api;
            File saved = new File(context.getFilesDir(), lib.getXmlOfflinePrefix() + model.getZoneName());
            // The saved state is used only when the file exists and this load is not told to skip
            // it.
            savedState = lib.skipSavedState || !saved.exists() ? null : saved;
            lib.skipSavedState = false;
        }

        @Override
        protected void onPreExecute() {
            LoadingPictureObserver observer = observerRef.get();
            if (observer != null) {
                observer.onPreExecute();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                byte[] picture = read(model.getPicName());
                Bitmap lineArt = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                if (lineArt == null) {
                    throw new IOException("cannot decode " + model.getPicName());
                }
                InputStream zones = savedState != null ? new FileInputStream(savedState) : open(model.getZoneName(), null);
                try {
                    loaded = new Coloring(lineArt, new XMLMonk().readXML(zones));
                } finally {
                    zones.close();
                    lineArt.recycle();
                }
                // A cancelled task reports false; onCancelled then frees the result.
                return !isCancelled();
            } catch (Exception e) {
                // Any failure, including a bad seed from Coloring, becomes the error text and a
                // false result.
                error = model.getPicName() + ": " + e;
                return false;
            }
        }

        private InputStream open(String name, int[] length) throws IOException {
            if (!model.isOnline()) {
                return context.getAssets().open(FileUtil.assetPath(name));
            }
            URLConnection connection = new URL(api + name).openConnection();
            // Only online connections report a length; assets leave length[0] at -1.
            if (length != null) {
                length[0] = connection.getContentLength();
            }
            return connection.getInputStream();
        }

        private byte[] read(String name) throws IOException {
            int[] length = {-1};
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = open(name, length)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                    // The maximum is the content length when known, otherwise bytes read plus
                    // available(). For example, 16384 read with 4000 available gives 20384, so the
                    // maximum grows as reading goes on.
                    publishProgress(bytes.size(), length[0] > 0 ? length[0] : in.available() + bytes.size());
                }
            }
            return bytes.toByteArray();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            LoadingPictureObserver observer = observerRef.get();
            if (observer != null) {
                observer.setMaxProgress(values[1]);
                observer.onProgressUpdate(values);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ColoringLib lib = libRef.get();
            LoadingPictureObserver observer = observerRef.get();
            // If the screen or observer is gone, the result is treated as cancelled so its bitmap
            // is released.
            if (lib == null || lib.isFinishing() || lib.isDestroyed() || observer == null) {
                onCancelled(result);
                return;
            }
            if (result) {
                lib.onLoaded(loaded, savedState != null);
            } else {
                Log.w(TAG, "load failed: " + error);
                // Only a failure on the saved state sets both flags; a failure without one leaves
                // them false.
                lib.tryLoadFromOnline = savedState != null;
                lib.skipSavedState = savedState != null;
                lib.listener.onColoringLoadFailed(error);
            }
            observer.startGameFromAsync(result);
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (loaded != null) {
                loaded.recycleBitmap();
            }
        }
    }
}
