package com.braveren.coloringlib.observers;

/**
 * Marker for whatever coloured a zone or hit the picture (a tool), reported to ColoringListener.
 */
public interface IItemStuff {
}
