/*
 * Each slide finds where the view's layout puts it on screen, works out the translation that
 * places it at the target, and animates TRANSLATION_X and TRANSLATION_Y together. runningSlides,
 * which slide and resetTo share, holds at most one animator per view. Both methods cancel that
 * animator before acting, and a slide's listener clears its own entry when it ends. Targets are
 * measured from the current screen positions and sizes of the view and the container, so both must
 * already be laid out.
 */
package com.galtatro.android.mkcommons.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.galtatro.android.mkcommons.SystemUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Moves a view by its translation, between its own place and places just outside an edge of a
 * container. A null container means the whole screen.
 */
public class SlidingAnimator {

    /**
     * translationFor maps each constant to an x and y translation; ORIGIN, which falls to the
     * default branch, is zero in both.
     */
    public enum ViewLocation {
        /** The view's own place in its layout. */
        ORIGIN,
        /** Just above the container. */
        TOP,
        /** Above the container and beyond its right edge. */
        TOP_RIGHT,
        /** Just below the container. */
        BOTTOM,
        /** Just beyond the container's left edge. */
        LEFT
    }

    /**
     * The slide each view is in, so a new slide or reset stops the old one instead of both moving
     * the view at once.
     */
    private static final Map<View, Animator> runningSlides = new WeakHashMap<>();

    /**
     * Puts the view at the location at once, stopping any slide it is in.
     */
    public static void resetTo(View view, ViewLocation location, ViewGroup container) {
        // Cancelling first makes the old slide's end callback run now, before the new translation
        // is set, and that slide sees itself as cancelled, so its completion is skipped.
        stopSlide(view);
        final float[] translation = translationFor(view, location, container);
        view.setTranslationX(translation[0]);
        view.setTranslationY(translation[1]);
    }

    /**
     * Slides the view from where it is now to the location. The completion, when not null, runs
     * once the slide has ended; a slide stopped by another one never completes.
     */
    public static void slide(final View view, ViewLocation location, ViewGroup container, int durationInMillis,
                             final Runnable completion) {
        stopSlide(view);
        // The target does not depend on where a stopped slide left the view, because
        // translationFor removes the current translation before measuring; only the animation's
        // starting point does.
        final float[] translation = translationFor(view, location, container);
        // Without from-values the animator starts from the current translation, so an interrupted
        // slide carries on from wherever the view is mid-way.
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translation[0]),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translation[1]));
        animator.setDuration(durationInMillis);
        animator.addListener(new AnimatorCompletionListener() {
            // One flag per slide, set by onAnimationCancel, which the animator calls before
            // onAnimationEnd when it is cancelled.
            private boolean isCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                this.isCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the entry only if it is still this animator. A slide stopped by
                // stopSlide is already gone from the map, and an entry that belongs to a newer
                // slide must stay so that slide can still be cancelled.
                if (runningSlides.get(view) == animation) {
                    runningSlides.remove(view);
                }
                // Example: slide A is stopped by slide B 100 ms in. A's flag is true, so A's
                // completion never runs; B ends normally and runs its own completion once.
                if (!this.isCancelled && completion != null) {
                    completion.run();
                }
            }
        });
        runningSlides.put(view, animator);
        animator.start();
    }

    private static void stopSlide(View view) {
        // Removing before cancelling means the cancelled slide's onAnimationEnd finds no entry of
        // its own, so it leaves the map untouched.
        final Animator running = runningSlides.remove(view);
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * The translation that puts the view at the location, worked out from where its layout
     * places it on the screen.
     */
    private static float[] translationFor(View view, ViewLocation location, ViewGroup container) {
        final int[] viewPosition = new int[2];
        view.getLocationOnScreen(viewPosition);
        final Rect viewRect = new Rect(viewPosition[0], viewPosition[1], 0, 0);
        // getLocationOnScreen includes the current translation, so that translation is taken off
        // to get the layout position, and the int cast drops any fraction. Example: a view
        // reported at y 100 with translationY -30 sits at y 130 in its layout.
        viewRect.offset(-(int) view.getTranslationX(), -(int) view.getTranslationY());
        // The Rect was built with right and bottom at 0, so they are set only after the offset,
        // from the corrected left and top.
        viewRect.right = viewRect.left + view.getWidth();
        viewRect.bottom = viewRect.top + view.getHeight();

        final Rect containerRect;
        if (container == null) {
            // With no container, the box runs from 0,0 to the screen size that SystemUtil reports.
            containerRect = new Rect(0, 0, SystemUtil.getScreenSize().x, SystemUtil.getScreenSize().y);
        } else {
            final int[] containerPosition = new int[2];
            container.getLocationOnScreen(containerPosition);
            containerRect = new Rect(containerPosition[0], containerPosition[1],
                    containerPosition[0] + container.getWidth(), containerPosition[1] + container.getHeight());
        }

        // Example: container top 0, view laid out from y 130 to 180; TOP gives -180, which puts
        // the view's bottom edge on the container's top edge.
        final float aboveTop = containerRect.top - viewRect.bottom;
        switch (location) {
            case TOP:
                return new float[]{0, aboveTop};
            case TOP_RIGHT:
                // Moves the view's left edge onto the container's right edge and lifts it as TOP
                // does; a view at x 200 in a container 1280 wide gets 1080.
                return new float[]{containerRect.right - viewRect.left, aboveTop};
            case BOTTOM:
                // Puts the view's top edge on the container's bottom edge.
                return new float[]{0, containerRect.bottom - viewRect.top};
            case LEFT:
                // Puts the view's right edge on the container's left edge.
                return new float[]{containerRect.left - viewRect.right, 0};
            default:
                return new float[]{0, 0};
        }
    }
}
