/*
 * Empties the start, cancel and repeat callbacks so a subclass writes only onAnimationEnd; it may
 * still override onAnimationCancel to tell a stop from a finish, as SlidingAnimator does.
 */
package com.galtatro.android.mkcommons.animation;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener for callers that only care about the end. A cancelled animator
 * ends too, so onAnimationEnd follows a cancel.
 */
public abstract class AnimatorCompletionListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
