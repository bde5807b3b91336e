/*
 * Fires a one-off confetti burst on a konfetti view, in the given colours, with small rectangles
 * and circles that drift in all directions and fade out.
 */
package com.dalrelio.coloringbynumbersmandala.ui.custom;

import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ConfettiParticle {

    public void dropConfetti(List<Integer> colors, KonfettiView konfettiView) {
        konfettiView.build()
                .addColors(colors)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 3f)
                .setFadeOutEnabled(true)
                .setTimeToLive(5000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(6, 5f))
                .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                .streamFor(400, 2000L);
    }
}
