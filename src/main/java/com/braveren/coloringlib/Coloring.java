/*
 * Turns a line-art bitmap into numbered zones and keeps the displayed bitmap in step with the
 * zones' colored flags. The constructor sorts every pixel into line or background, flood-fills one
 * label per zone seed in group order, and renders. After that, every painting method changes Zone
 * flags and then calls render, which rebuilds all pixels from art, labels and the current colour.
 * zones and zoneGroups are parallel lists indexed by label, so a label read from the label map
 * leads to both the zone and its group.
 */
package com.braveren.coloringlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.Zone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture being coloured: the line art, its zones (flood-filled from their seeds into a label
 * map) and the displayed bitmap, which is always "fills + lines" plus the current colour's shading.
 */
public class Coloring {
    private static final int WHITE = Color.WHITE;
    private static final int HIGHLIGHT = 0xFFDDDDDD;

    private final int width;
    private final int height;
    /** The line art on white. */
    private final int[] art;
    /** Per pixel the index in zones, or -1 for lines and for regions with no seed. */
    private final int[] labels;
    /**
     * Scratch ARGB buffer reused by every render, one int per pixel in the same row-major order as
     * art and labels.
     */
    private final int[] pixels;
    private final List<ColorGroup> groups;
    private final List<Zone> zones = new ArrayList<>();
    /**
     * Parallel to zones: zoneGroups.get(i) is the group of zone i, whose colour is the only one
     * paint accepts for that zone.
     */
    private final List<ColorGroup> zoneGroups = new ArrayList<>();
    private Bitmap bitmap;
    private int currColor;
    private boolean highlight;
    /**
     * Set by showHint and cleared by hideHighlight; getHintZone stops returning it once the zone
     * is coloured.
     */
    private Zone hintZone;

    /**
     * Builds the zones of lineArt from the groups' seeds. A seed on a line, outside the picture or
     * in a region another seed already took is an error.
     */
    public Coloring(Bitmap lineArt, List<ColorGroup> groups) throws IOException {
        this.groups = groups;
        width = lineArt.getWidth();
        height = lineArt.getHeight();
        art = new int[width * height];
        lineArt.getPixels(art, 0, width, 0, 0, width, height);
        labels = new int[art.length];
        for (int i = 0; i < art.length; i++) {
            int p = art[i];
            // A pixel is a line when it is at least half opaque and its brightness (red, green and
            // blue weighted 299, 587 and 114 per thousand) is below 128. For example, opaque
            // 0xFF404040 gives 64 and is a line, while any mostly transparent pixel is background.
            boolean line = Color.alpha(p) >= 128 && (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000 < 128;
            // Lines keep their colour but are forced fully opaque; everything else becomes plain
            // white, so soft edges and transparency never show through the fills.
            art[i] = line ? p | 0xFF000000 : WHITE;
            // -2 marks unclaimed background that fill may take; -1 marks lines, which fill never
            // crosses.
            labels[i] = line ? -1 : -2;
        }
        // One shared stack the size of the picture is enough, because fill labels a pixel before
        // pushing it and so pushes each pixel at most once.
        int[] stack = new int[art.length];
        for (ColorGroup group : groups) {
            for (Zone zone : group.getZones()) {
                // Labels are handed out in group order, then zone order, so zones.size() before
                // the add is both this zone's label and its list index. The returned pixel count
                // becomes the zone's size, which the hint and the drawn number and marker sizes
                // use.
                zone.setSize(fill(zone, zones.size(), stack));
                zones.add(zone);
                zoneGroups.add(group);
            }
        }
        // Background that no seed reached still holds -2; folding it to -1 makes it act like a
        // line: it is drawn from art and cannot be tapped.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = Math.max(labels[i], -1);
        }
        pixels = new int[art.length];
        // Created once; render writes into this same bitmap, so a view holding it only needs to
        // redraw.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        render();
    }

    /**
     * Four-connected flood fill from the zone's seed over -2 pixels, writing label and returning
     * the pixel count. It throws when the seed is outside the picture, on a line, or inside a
     * region an earlier seed already labelled (that pixel is then >= 0, not -2).
     */
    private int fill(Zone zone, int label, int[] stack) throws IOException {
        int x = zone.getX();
        int y = zone.getY();
        if (x < 0 || y < 0 || x >= width || y >= height || labels[y * width + x] != -2) {
            throw new IOException("bad seed " + x + "," + y);
        }
        int count = 0;
        int top = 0;
        stack[top++] = y * width + x;
        labels[y * width + x] = label;
        while (top > 0) {
            int p = stack[--top];
            count++;
            // px is the column; the left and right checks use it so a fill at column 0 or width-1
            // does not wrap onto the next row, while the up and down checks compare the flat index
            // against the first and last rows.
            int px = p % width;
            if (px > 0 && labels[p - 1] == -2) {
                labels[p - 1] = label;
                stack[top++] = p - 1;
            }
            if (px < width - 1 && labels[p + 1] == -2) {
                labels[p + 1] = label;
                stack[top++] = p + 1;
            }
            if (p >= width && labels[p - width] == -2) {
                labels[p - width] = label;
                stack[top++] = p - width;
            }
            if (p < labels.length - width && labels[p + width] == -2) {
                labels[p + width] = label;
                stack[top++] = p + width;
            }
        }
        return count;
    }

    /**
     * Fills every pixel: lines and unseeded areas come from art, coloured zones get their group
     * colour, and the rest become white or shaded. Each call is a full width*height pass, so the
     * tools change all their flags first and render once.
     */
    private void render() {
        for (int i = 0; i < pixels.length; i++) {
            int label = labels[i];
            if (label < 0) {
                pixels[i] = art[i];
            } else if (zones.get(label).isColored()) {
                pixels[i] = zoneGroups.get(label).getColor();
            } else {
                // Shading needs highlight on and the zone's group colour equal to currColor;
                // hideHighlight turns it off for every zone at once.
                pixels[i] = highlight && zoneGroups.get(label).getColor() == currColor ? HIGHLIGHT : WHITE;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Removes the current colour's shading and the hint mark. */
    public void hideHighlight() {
        highlight = false;
        hintZone = null;
        render();
    }

    /** Makes color the current colour and shades its uncoloured zones. */
    public void colorSet(int color) {
        currColor = color;
        highlight = true;
        render();
    }

    public int getCurrColor() {
        return currColor;
    }

    public int getColoredZonesCount() {
        int count = 0;
        for (Zone zone : zones) {
            if (zone.isColored()) {
                count++;
            }
        }
        return count;
    }

    public int getZonesSize() {
        return zones.size();
    }

    /**
     * ColoringLib compares this count before and after a paint to spot a group that has just been
     * finished.
     */
    public int getDoneGroupsCount() {
        int count = 0;
        for (ColorGroup group : groups) {
            if (group.isDone()) {
                count++;
            }
        }
        return count;
    }

    /**
     * With no zones this is true, since 0 == 0.
     */
    public boolean checkColorsEnd() {
        return getColoredZonesCount() == zones.size();
    }

    public List<ColorGroup> getGroups() {
        return groups;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Index of the group with this colour, or -1. */
    public int groupIndex(int color) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getColor() == color) {
                return i;
            }
        }
        return -1;
    }

    /** The zone under a picture point, or null on a line, an unseeded region or outside. */
    public Zone zoneAt(int x, int y) {
        // Bounds are checked before indexing; label < 0 covers both lines and unseeded areas.
        if (x < 0 || y < 0 || x >= width || y >= height || labels[y * width + x] < 0) {
            return null;
        }
        return zones.get(labels[y * width + x]);
    }

    /** Colours zone with color if that is its group's colour; false when nothing changed. */
    public boolean paint(Zone zone, int color) {
        // A zone that is not in this picture gets index -1 and is refused, as is an already
        // coloured zone or a colour that differs from its group's.
        int index = zones.indexOf(zone);
        if (index < 0 || zone.isColored() || zoneGroups.get(index).getColor() != color) {
            return false;
        }
        zone.setColored(true);
        render();
        return true;
    }

    /** Bomb: colours the zone at (x, y) and every uncoloured zone whose number lies within radius. */
    public int paintAround(int x, int y, int radius) {
        Zone hit = zoneAt(x, y);
        int count = 0;
        for (Zone zone : zones) {
            int dx = zone.getX() - x;
            int dy = zone.getY() - y;
            if (!zone.isColored() && (zone == hit || dx * dx + dy * dy <= radius * radius)) {
                zone.setColored(true);
                count++;
            }
        }
        render();
        return count;
    }

    /** Magic wand: colours every uncoloured zone of zone's group. */
    public int paintGroupOf(Zone zone) {
        int count = 0;
        // zone must be one of this picture's zones, such as one returned by zoneAt.
        for (Zone other : zoneGroups.get(zones.indexOf(zone)).getZones()) {
            if (!other.isColored()) {
                other.setColored(true);
                count++;
            }
        }
        render();
        return count;
    }

    /** Hint: marks the largest uncoloured zone of the current colour and returns it, or null. */
    public Zone showHint() {
        // Only the strict > replaces the candidate, so among equal sizes the first in zones order
        // is kept. No render is needed here, since TouchView draws the mark from getHintZone.
        hintZone = null;
        for (int i = 0; i < zones.size(); i++) {
            Zone zone = zones.get(i);
            if (!zone.isColored() && zoneGroups.get(i).getColor() == currColor
                    && (hintZone == null || zone.getSize() > hintZone.getSize())) {
                hintZone = zone;
            }
        }
        return hintZone;
    }

    /** The hinted zone while it is uncoloured, else null. */
    public Zone getHintZone() {
        return hintZone != null && !hintZone.isColored() ? hintZone : null;
    }

    /** Every zone back to uncoloured, no current colour. */
    public void reset() {
        for (Zone zone : zones) {
            zone.setColored(false);
        }
        // 0 means no colour is chosen: ColoringLib then keeps the hint off; hideHighlight also
        // renders.
        currColor = 0;
        hideHighlight();
    }

    public void recycleBitmap() {
        bitmap.recycle();
    }

    /** The picture as shown: fills and lines, no numbers. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
