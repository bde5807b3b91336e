/*
 * Callbacks the colouring screen sends to the app. They cover loading results, palette selection,
 * zoom, tool hits, zones being coloured and colour groups finishing. The counts and the main
 * colour arrive through the get-prefixed methods, which are notifications rather than queries.
 */
package com.braveren.coloringlib.observers;

/**
 * What the colouring screen reports to the app. "Zone groups" are the colour groups.
 */
public interface ColoringListener {
    /** The last zone of the picture was coloured during play. */
    void onAllColorsDisabled();

    /** A colour group became complete. */
    void onOneColorDisabled();

    /**
     * Loading failed; the message describes the error.
     */
    void onColoringLoadFailed(String errorMessage);

    /** The picture was loaded and had no saved state. */
    void onColoringFirstStart();

    /** The picture was loaded; ColoringLib.coloring is set. */
    void onColoringStart();

    /**
     * isManualSelect tells a user's choice apart from one made by the library; index is the
     * palette position.
     */
    void onPaletteItemSelect(boolean isManualSelect, int index);

    void onZoomClick();

    /**
     * Reports the total number of colour groups.
     */
    void getCountOfZoneGroups(int count);

    /**
     * Reports how many colour groups are complete.
     */
    void getCountOfColoredZoneGroups(int count);

    /** A tool hit the picture at these picture coordinates. */
    void hitPoint(IItemStuff option, float x, float y);

    /** True when zoomed in past the fitted picture. */
    void buttonZoomVisibility(boolean visibility);

    /** Zones were coloured, by a tap (option null) or by a tool. */
    void onZoneColored(IItemStuff option);

    /**
     * Reports a colour for the picture as an int colour value.
     */
    void getMainColorOfPicture(int color);
}
