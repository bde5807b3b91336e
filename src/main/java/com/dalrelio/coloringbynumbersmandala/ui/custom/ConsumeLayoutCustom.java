/*
 * A coloring-library palette layout whose selection state is shown by shrinking an inner icon area
 * and recolouring the back circle. The icon area is looked up once, when the layout is inflated,
 * and both selection methods depend on that lookup.
 */
package com.dalrelio.coloringbynumbersmandala.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.braveren.coloringlib.consume.ConsumeLayout;
import com.dalrelio.coloringbynumbersmandala.R;

public class ConsumeLayoutCustom extends ConsumeLayout {

    /**
     * Null until inflateLayout runs, so the selection methods must not be called before inflation.
     */
    private RelativeLayout iconLayout;

    public ConsumeLayoutCustom(Context context) {
        super(context);
    }

    public ConsumeLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected() {
        // A selected item shrinks to 90%, and its back circle takes the forward circle's colour.
        iconLayout.setScaleX(0.9f);
        iconLayout.setScaleY(0.9f);
        getBackPaletteView().setupBackCircleColor(getBackPaletteView().getForwardCircleColor());
    }

    @Override
    public void setUnselected() {
        // Scale 1 undoes the 90% shrink from setSelected.
        iconLayout.setScaleX(1f);
        iconLayout.setScaleY(1f);
        getBackPaletteView().setupBackCircleColor(getBackPaletteView().getBackCircleColor());
    }

    @Override
    protected void inflateLayout(Context context) {
        super.inflateLayout(context);
        // The super call must come first, because it builds the parent view that is searched here.
        iconLayout = getParentView().findViewById(R.id.icon_layout);
    }

    @Override
    protected String getAdBadgeValue() {
        // The ad badge always shows the fixed text "0".
        return "0";
    }
}
