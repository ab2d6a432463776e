/*
 * Both public methods go through fade, which runs one ObjectAnimator on the view's alpha and calls
 * the completion from onAnimationEnd. Fading out changes visibility after the fade ends, and
 * fading in changes it before the fade starts, so the view is visible for the whole animation
 * either way.
 */
package com.galtatro.android.mkcommons.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades a view's alpha and sets its visibility to match. The completion, when not null, runs once
 * the fade has ended.
 */
public class FadingAnimator {

    /**
     * Fades from the current alpha to 0, then makes the view INVISIBLE.
     */
    public static void fadeOutToInvisible(final View view, int durationInMillis, final Runnable completion) {
        fade(view, 0f, durationInMillis, new Runnable() {
            @Override
            public void run() {
                // Runs from onAnimationEnd, which also follows a cancel, so a cancelled fade-out
                // still hides the view and still runs the completion.
                view.setVisibility(View.INVISIBLE);
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Makes the view VISIBLE at alpha 0, then fades it to 1.
     */
    public static void fadeInFromInvisible(View view, int durationInMillis, Runnable completion) {
        // Alpha goes to 0 before the view is shown, so it never appears for a frame at its old
        // alpha.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        fade(view, 1f, durationInMillis, completion);
    }

    private static void fade(View view, float alpha, int durationInMillis, final Runnable completion) {
        // With a single value the animator starts from the alpha the view has now; for example, a
        // view at 0.4 fading out animates from 0.4 to 0.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
        animator.setDuration(durationInMillis);
        animator.addListener(new AnimatorCompletionListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }
}
