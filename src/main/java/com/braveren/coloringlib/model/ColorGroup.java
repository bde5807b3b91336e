/*
 * Holds one palette colour and the zones painted in it; the group counts as complete once every
 * zone is coloured.
 */
package com.braveren.coloringlib.model;

import java.util.ArrayList;

/**
 * The zones painted in one colour; its number on the palette is its index + 1.
 */
public class ColorGroup {
    private final int color;
    private final ArrayList<Zone> zones = new ArrayList<>();

    public ColorGroup(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public ArrayList<Zone> getZones() {
        return zones;
    }

    /**
     * Checks each zone in turn and stops at the first uncoloured one; a group with no zones counts
     * as done.
     */
    public boolean isDone() {
        for (Zone zone : zones) {
            if (!zone.isColored()) {
                return false;
            }
        }
        return true;
    }
}
