/*
 * Turns the touch events of a view into left and right swipe callbacks. onTouch passes each event
 * to a GestureDetector. Its inner listener judges every fling by horizontal distance, vertical
 * drift and horizontal speed, then calls onSwipeLeft or onSwipeRight. Both are empty hooks that a
 * subclass can override.
 */
package com.dalvarel.geoarena.ui.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * OnSwipeTouchListener.java
 * GeoArena
 * 
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx){
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer becomes the listener's answer, so the view only keeps getting the
        // events of a gesture when the detector claims them.
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 50;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling whose vertical travel exceeds 250 px is not treated as a horizontal
                // swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // Example: down at x=400 and up at x=250 with velocityX -800 gives 150 > 100 and
                // 800 > 50, so this is a left swipe.
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onSwipeLeft();
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onSwipeRight();
                }
            } catch (Exception e) {
                // nothing
            }
            // False is returned even after a swipe is reported.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes onTouch claim it, so the view receives the
            // rest of the gesture and onFling can fire.
            return true;
        }

    }

    public void onSwipeRight() {}


    public void onSwipeLeft()  {}

}
