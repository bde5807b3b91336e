/*
 * Lets ColoringLib drive the app's tool buttons by ConsumeType: selection look, active state,
 * count changes and feedback on empty uses.
 */
package com.braveren.coloringlib.consume;

/**
 * How ColoringLib drives the app's tool buttons.
 */
public interface CallbackToConsume {
    void setSelected(ConsumeType type);

    void setUnselected(ConsumeType type);

    /** An armed tool was used where it coloured nothing. */
    void onEmptyZoneClick(ConsumeType type);

    /** For the bomb and the wand, active means armed. */
    void setActiveState(ConsumeType type, boolean isActive);

    void decCount(ConsumeType type);
}
