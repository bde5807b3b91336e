/*
 * Horizontal palette with one numbered CircleView for each ColorGroup. The buttons list stays
 * index-aligned with groups, and setGroups rebuilds both together. A tap or selectNext updates
 * selected, and refresh then redraws the ring, disables complete groups and dims them to 30%
 * alpha. Taps reach the PaletteListener as onButtonClick, and library selections reach it as
 * onSilentButtonClick.
 */
package com.braveren.coloringlib.palette;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.braveren.coloringlib.model.ColorGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One numbered round button per colour group; complete groups are disabled. No colour is
 * selected (getCurrColor() 0) until a tap or the library chooses one.
 */
public class SelectionPalette extends LinearLayout {
    /**
     * The ring colour drawn around the selected button.
     */
    private static final int SELECTED_RING = Color.DKGRAY;

    private final List<CircleView> buttons = new ArrayList<>();
    private List<ColorGroup> groups = new ArrayList<>();
    /**
     * Index into groups, or -1 when nothing is selected.
     */
    private int selected = -1;
    private PaletteListener listener;

    public SelectionPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPaletteListener(PaletteListener listener) {
        this.listener = listener;
    }

    /** The selected colour, 0 when none is selected. */
    public int getCurrColor() {
        // Returns 0 when no group is selected.
        return selected < 0 ? 0 : groups.get(selected).getColor();
    }

    /** Builds the buttons for groups, with no selection. */
    public void setGroups(List<ColorGroup> groups) {
        // The list is kept by reference, so later changes to zones show up on the next refresh.
        this.groups = groups;
        selected = -1;
        removeAllViews();
        buttons.clear();
        // Converts 48dp to pixels for the button height; at density 2.0 that is 96px.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < groups.size(); i++) {
            final int index = i;
            CircleView button = new CircleView(getContext(), null);
            button.setColors(Color.TRANSPARENT, groups.get(i).getColor());
            button.setText(String.valueOf(i + 1));
            // Selects the tapped button first, so the listener receives the new colour and its
            // 0-based index.
            button.setOnClickListener(v -> {
                select(index);
                if (listener != null) {
                    listener.onButtonClick(getCurrColor(), index);
                }
            });
            buttons.add(button);
            // Width 0 with weight 1 gives every button an equal share of the row.
            addView(button, new LayoutParams(0, size, 1f));
        }
        refresh();
    }

    /** Selects the next group that is not complete, without a tap. */
    public void selectNext() {
        // Checks each index once, starting after the current one and wrapping around. With 4
        // groups and selected at 2, it tries 3, 0, 1, then 2. With selected at -1 it starts at 0.
        // If every group is done, or there are none, nothing changes and the listener is not
        // called.
        for (int i = 1; i <= groups.size(); i++) {
            int index = (selected + i) % groups.size();
            if (!groups.get(index).isDone()) {
                select(index);
                if (listener != null) {
                    listener.onSilentButtonClick(getCurrColor());
                }
                return;
            }
        }
    }

    private void select(int index) {
        selected = index;
        refresh();
    }

    /** Shows the selection and disables the buttons of complete groups. */
    public void refresh() {
        for (int i = 0; i < buttons.size(); i++) {
            boolean done = groups.get(i).isDone();
            CircleView button = buttons.get(i);
            // A button is enabled only when the palette itself is enabled and its group is not
            // complete.
            button.setEnabled(isEnabled() && !done);
            button.setAlpha(done ? 0.3f : 1f);
            // Resets every other button's back colour, so only one ring is shown at a time.
            button.setupBackCircleColor(i == selected ? SELECTED_RING : Color.TRANSPARENT);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Refreshes after the state changes, so the buttons follow the palette's enabled state at
        // once.
        super.setEnabled(enabled);
        refresh();
    }
}
