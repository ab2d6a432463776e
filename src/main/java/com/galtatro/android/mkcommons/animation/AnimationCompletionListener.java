/*
 * Leaves onAnimationStart and onAnimationRepeat empty, so a subclass only has to write
 * onAnimationEnd, the one abstract method left.
 */
package com.galtatro.android.mkcommons.animation;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener for callers that only care about the end.
 */
public abstract class AnimationCompletionListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
