/*
 * Draws a round button as a back circle with a smaller forward circle on top, plus optional text.
 * The text is black or white, whichever reads better on the forward colour. Palettes call
 * setColors once, then setupBackCircleColor whenever they need to show a temporary ring.
 */
package com.braveren.coloringlib.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button face: a back circle, a forward circle inside it and an optional centred text.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backColor = Color.TRANSPARENT;
    /**
     * The colour actually drawn for the back circle. It can differ from backColor while a
     * highlight is shown.
     */
    private int currentBackColor = Color.TRANSPARENT;
    private int forwardColor = Color.WHITE;
    private String text;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the configured back colour (shown now) and the forward colour. */
    public void setColors(int backColor, int forwardColor) {
        this.backColor = backColor;
        this.forwardColor = forwardColor;
        setupBackCircleColor(backColor);
    }

    /** Shows another back colour until the next call; getBackCircleColor keeps the configured one. */
    public void setupBackCircleColor(int color) {
        currentBackColor = color;
        invalidate();
    }

    public int getBackCircleColor() {
        return backColor;
    }

    public int getForwardCircleColor() {
        return forwardColor;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the circles in the view; the radius is half of the shorter side, so the circle
        // always fits.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setColor(currentBackColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(forwardColor);
        // The forward circle covers 80% of the radius, which leaves a ring 20% wide where the back
        // colour shows.
        canvas.drawCircle(cx, cy, radius * 0.8f, paint);
        if (text != null) {
            // Perceived brightness uses weights 299, 587 and 114, which sum to 1000, so 128000 is
            // a mid-level of 128 per channel. For example, white gives 255000, which is light, so
            // the text is black. Pure blue gives 29070, which is dark, so the text is white.
            boolean light = Color.red(forwardColor) * 299 + Color.green(forwardColor) * 587 + Color.blue(forwardColor) * 114 > 128000;
            paint.setColor(light ? Color.BLACK : Color.WHITE);
            // The text size follows the inner circle, so the number scales with the button.
            paint.setTextSize(radius * 0.8f);
            // The text is drawn at its baseline, so the y position is moved down by 0.28 of the
            // radius to roughly centre the glyphs vertically.
            canvas.drawText(text, cx, cy + radius * 0.28f, paint);
        }
    }
}
