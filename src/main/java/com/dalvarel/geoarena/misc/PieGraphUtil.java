/*
 * Helpers for a HoloGraph PieGraph: animateSlices replays a chart's current slices growing from
 * zero to their values, and addSliceToGraph creates, colors and attaches a slice.
 */
package com.dalvarel.geoarena.misc;

import android.animation.Animator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.galtatro.android.mkcommons.animation.AnimatorCompletionListener;

import java.util.ArrayList;
import java.util.List;

public class PieGraphUtil {

    public static void animateSlices(final PieGraph pieGraph, int animationTimeMs, final Runnable animationFinished) {
        // Animate
        final List<PieSlice> slices = new ArrayList<>(pieGraph.getSlices());
        // Copies the slices before removeSlices, then re-adds each one with its current value as
        // the goal and zero as the starting value.
        pieGraph.removeSlices();
        for (final PieSlice slice : slices) {
            slice.setGoalValue(slice.getValue());
            slice.setValue(0);
            pieGraph.addSlice(slice);
        }

        // Extra slice that shrinks to zero while the real slices grow to their values
        final PieSlice tempSlice = addSliceToGraph(pieGraph, 1, -1);
        // A slice with value 1 fills the whole pie while every real slice is still zero, so the
        // chart is not blank when the animation starts.
        tempSlice.setGoalValue(0);

        pieGraph.setDuration(animationTimeMs);
        pieGraph.setInterpolator(new AccelerateDecelerateInterpolator());
        pieGraph.setAnimationListener(new AnimatorCompletionListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The completion callback is optional, and null skips it.
                if (animationFinished != null) {
                    animationFinished.run();
                }
            }
        });
        // Animates every slice toward its goal value over the set duration, and the listener fires
        // when this ends.
        pieGraph.animateToGoalValues();
    }

    public static PieSlice addSliceToGraph(final PieGraph pieGraph, float value, final int color) {
        final PieSlice slice = new PieSlice();
        slice.setValue(value);
        slice.setColor(color);
        pieGraph.addSlice(slice);
        return slice;
    }

}
