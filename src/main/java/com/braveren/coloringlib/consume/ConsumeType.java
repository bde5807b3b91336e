/*
 * Names the three tools a player can use on a picture, and marks each as an IItemStuff.
 */
package com.braveren.coloringlib.consume;

import com.braveren.coloringlib.observers.IItemStuff;

/**
 * The tools. The order matches the values of the ConsumeLayout attribute consumeType.
 */
public enum ConsumeType implements IItemStuff {
    HINT, BOMB, MAGIC_WAND
}
