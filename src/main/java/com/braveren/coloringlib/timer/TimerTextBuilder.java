/*
 * Turns a remaining time in milliseconds into a one-line StaticLayout, drawn with the builder's
 * paint and unit labels. The Builder collects the units and the paint, and build fixes them; null
 * units become empty strings.
 */
package com.braveren.coloringlib.timer;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Lays out the remaining time as "1h 05m 09s" (hours only when there are any), with the unit
 * strings given to the builder.
 */
public class TimerTextBuilder {

    private final String hourS;
    private final String minS;
    private final String secS;
    private final TextPaint textPaint;

    private TimerTextBuilder(Builder builder) {
        // Null units become empty strings, so the formatted text never contains "null".
        hourS = builder.hourS == null ? "" : builder.hourS;
        minS = builder.minS == null ? "" : builder.minS;
        secS = builder.secS == null ? "" : builder.secS;
        textPaint = builder.textPaint;
    }

    public Layout createTextLayout(long millis) {
        // Rounds up to whole seconds, so 1001 ms shows as 2s and only 0 ms shows as 00s.
        long seconds = (millis + 999) / 1000;
        long hours = seconds / 3600;
        // Minutes and seconds are both taken modulo 60. For example, 3725000 ms is 3725 s: 1 hour,
        // 2 minutes and 5 seconds. With units "h", "m" and "s" that gives "1h 02m 05s".
        String text = String.format("%02d%s %02d%s", seconds / 60 % 60, minS, seconds % 60, secS);
        if (hours > 0) {
            text = hours + hourS + " " + text;
        }
        // Sizes the layout to the measured text, rounded up so the line does not wrap.
        int width = (int) Math.ceil(textPaint.measureText(text));
        // The width is at least 1, so StaticLayout always gets a positive width.
        return new StaticLayout(text, textPaint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    public static class Builder {
        private String hourS;
        private String minS;
        private String secS;
        private TextPaint textPaint;

        public Builder setHourS(String hourS) {
            this.hourS = hourS;
            return this;
        }

        public Builder setMinS(String minS) {
            this.minS = minS;
            return this;
        }

        public Builder setSecS(String secS) {
            this.secS = secS;
            return this;
        }

        public Builder setTextPaint(TextPaint textPaint) {
            this.textPaint = textPaint;
            return this;
        }

        public TimerTextBuilder build() {
            return new TimerTextBuilder(this);
        }
    }
}
