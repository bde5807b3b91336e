/*
 * One paintable region of the line art. It holds the seed point, whether the region is coloured
 * and its pixel count.
 */
package com.braveren.coloringlib.model;

/**
 * One closed region of the line art, found by flood fill from its seed, which is also where its
 * number is drawn.
 */
public class Zone {
    /**
     * x and y are fixed at construction, so a zone stays tied to one seed point.
     */
    private final int x;
    private final int y;
    private boolean colored;
    /**
     * Stays 0 until setSize is called.
     */
    private int size;

    public Zone(int x, int y, boolean colored) {
        this.x = x;
        this.y = y;
        this.colored = colored;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isColored() {
        return colored;
    }

    /**
     * The only way the coloured state changes after construction; ColorGroup.isDone reads it.
     */
    public void setColored(boolean colored) {
        this.colored = colored;
    }

    /** Pixel count, known once the zone was filled. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
