/*
 * Draws a Coloring's bitmap through a matrix built from scale and offsets, then draws the group
 * numbers and the hint circle on top in screen coordinates. Pinch, scroll and the zoom methods all
 * end in moveTo, which clamps the offsets, rebuilds the matrix, redraws and reports when the
 * zoomed-in state flips. A tap converts to a picture point as (screen - offset) / scale; drawing
 * converts back as offset + picture * scale.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.Zone;

/**
 * Shows a Coloring fitted to the view, with pinch zoom (up to MAX_ZOOM times the fit), pan, the
 * numbers of the uncoloured zones and the hint mark, and reports taps in picture coordinates.
 */
public class TouchView extends View {
    private static final float MAX_ZOOM = 8f;
    /** Numbers smaller than this on screen (px) are not drawn. */
    private static final float MIN_NUMBER_SIZE = 10f;

    /** Taps and zoom state for ColoringLib. */
    public interface TouchListener {
        void onTap(int x, int y);

        void onZoomChanged(boolean zoomedIn);
    }

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private Coloring coloring;
    private TouchListener touchListener;
    /** Zoom relative to the fitted picture, 1..MAX_ZOOM. */
    private float zoom = 1f;
    /**
     * Screen pixels per picture pixel: fitScale() * zoom once laid out.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    private boolean zoomedIn;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberPaint.setColor(Color.DKGRAY);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setStyle(Paint.Style.STROKE);
        hintPaint.setColor(Color.RED);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moveTo(offsetX - distanceX, offsetY - distanceY, scale);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // For example, with offset 100 and scale 2, a tap at x 300 becomes picture x 100;
                // the cast truncates toward zero.
                touchListener.onTap((int) ((e.getX() - offsetX) / scale), (int) ((e.getY() - offsetY) / scale));
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float old = scale;
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // ratio is new scale over old. Scaling the offset by the same ratio around the
                // focus keeps the picture point under the fingers still: with focus 500, offset
                // 100 and ratio 2, the new offset is 500 - 400 * 2 = -300.
                float ratio = fitScale() * zoom / old;
                float fx = detector.getFocusX();
                float fy = detector.getFocusY();
                moveTo(fx - (fx - offsetX) * ratio, fy - (fy - offsetY) * ratio, old * ratio);
                return true;
            }
        });
    }

    /** Shows coloring fitted to the view; taps and zoom changes go to touchListener. */
    public void bind(Coloring coloring, TouchListener touchListener) {
        this.coloring = coloring;
        this.touchListener = touchListener;
        setZoom(1f);
    }

    /** Zooms around the picture centre; kept until the picture and the view size are known. */
    public void setZoom(float zoom) {
        this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        if (coloring != null) {
            zoomTo(coloring.getWidth() / 2f, coloring.getHeight() / 2f, this.zoom);
        }
    }

    /** Centres the picture point (x, y) at the given zoom. */
    public void zoomTo(float x, float y, float zoom) {
        this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        float s = fitScale() * this.zoom;
        // Puts picture point (x, y) at the view centre, before clamping.
        moveTo(getWidth() / 2f - x * s, getHeight() / 2f - y * s, s);
    }

    private float fitScale() {
        // Fits the whole picture: a 1080x1920 view and a 540x540 picture give min(2, 3.56) = 2.
        return Math.min(getWidth() / (float) coloring.getWidth(), getHeight() / (float) coloring.getHeight());
    }

    /** Applies scale and offsets, keeping the picture centred or covering the view. */
    private void moveTo(float x, float y, float s) {
        // Before binding or layout nothing is applied, but zoom keeps its value, so onSizeChanged
        // applies it later.
        if (coloring == null || getWidth() == 0) {
            return;
        }
        scale = s;
        offsetX = clampOffset(x, getWidth(), coloring.getWidth() * s);
        offsetY = clampOffset(y, getHeight(), coloring.getHeight() * s);
        matrix.setScale(s, s);
        matrix.postTranslate(offsetX, offsetY);
        invalidate();
        // The threshold sits just above 1 so float rounding at the fitted size does not count as
        // zoomed in.
        boolean zoomed = zoom > 1.01f;
        if (zoomed != zoomedIn) {
            zoomedIn = zoomed;
            touchListener.onZoomChanged(zoomed);
        }
    }

    /**
     * A picture smaller than the view is centred; a larger one is held between view - picture and
     * 0 so no gap shows. For example, a 1000 view and a 1500 picture keep the offset within
     * -500..0.
     */
    private static float clampOffset(float offset, int view, float picture) {
        if (picture <= view) {
            return (view - picture) / 2f;
        }
        return Math.max(view - picture, Math.min(0f, offset));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes fitScale, so the current zoom is applied again.
        setZoom(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || coloring == null || getWidth() == 0) {
            // Returning false leaves the event unconsumed while disabled or not ready.
            return false;
        }
        // Both detectors see every event, so a pinch and a scroll can run in the same gesture.
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (coloring == null) {
            return;
        }
        canvas.drawBitmap(coloring.getBitmap(), matrix, bitmapPaint);
        for (int i = 0; i < coloring.getGroups().size(); i++) {
            ColorGroup group = coloring.getGroups().get(i);
            for (Zone zone : group.getZones()) {
                // Text size follows the square root of the zone area, capped at 40 picture pixels
                // and then scaled. For example, a 2500-pixel zone gives 20, and at scale 0.4 that
                // is 8, below MIN_NUMBER_SIZE, so it is skipped.
                float size = Math.min(40f, 0.4f * (float) Math.sqrt(zone.getSize())) * scale;
                if (!zone.isColored() && size >= MIN_NUMBER_SIZE) {
                    numberPaint.setTextSize(size);
                    // Groups are numbered from 1 in list order; the size / 3 baseline shift places
                    // the text roughly centred on the seed.
                    canvas.drawText(String.valueOf(i + 1), offsetX + zone.getX() * scale,
                            offsetY + zone.getY() * scale + size / 3f, numberPaint);
                }
            }
        }
        Zone hint = coloring.getHintZone();
        if (hint != null) {
            hintPaint.setStrokeWidth(3f * scale);
            // Stroke and radius grow with scale, so the mark keeps its size relative to the zone
            // when zoomed.
            canvas.drawCircle(offsetX + hint.getX() * scale, offsetY + hint.getY() * scale,
                    (float) Math.sqrt(hint.getSize()) * 0.3f * scale, hintPaint);
        }
    }
}
