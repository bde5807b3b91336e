/*
 * Slides one panel vertically by the display height with a TranslateAnimation, and turns enabled
 * and clickable on and off for the panel and its registered children. moveUp runs from
 * displaySize.y below its place up to its place, and moveDown does the reverse. Fill-after keeps
 * the panel at the end position. A listener given to setListener applies to the next move only.
 */
package com.braveren.coloringlib;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides one panel in from below the screen and out again, and switches it and its children on
 * and off.
 */
public class MovingView {
    private static final long DURATION = 300;

    private final View view;
    private final Point displaySize;
    private final List<View> children = new ArrayList<>();
    private Animation.AnimationListener listener;

    public MovingView(View view, Point displaySize) {
        this.view = view;
        this.displaySize = displaySize;
    }

    public void addChild(View child) {
        children.add(child);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.INVISIBLE);
    }

    public void moveUp() {
        move(displaySize.y, 0);
    }

    public void moveDown() {
        move(0, displaySize.y);
    }

    /** The listener of the next move only. */
    public void setListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    private void move(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(DURATION);
        // Keeps the drawn end position after the animation; the layout position, and so the touch
        // area, does not move.
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        // Cleared once handed to an animation, so later moves do not call it again.
        listener = null;
        view.startAnimation(animation);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    private void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
        for (View child : children) {
            child.setEnabled(enabled);
            child.setClickable(enabled);
        }
    }
}
