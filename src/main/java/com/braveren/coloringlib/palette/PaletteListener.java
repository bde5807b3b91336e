package com.braveren.coloringlib.palette;

/**
 * Colour choices of SelectionPalette.
 */
public interface PaletteListener {
    /** A tap on the button at index counter (0-based). */
    void onButtonClick(int color, int counter);

    /** A selection made by the library, without a tap. */
    void onSilentButtonClick(int color);
}
