/*
 * Scales dp by the running Application's screen density.
 */
package com.galtatro.android.mkcommons;

public class LayoutUtil {

    /**
     * Converts density-independent pixels to pixels on this screen, rounded to the nearest pixel.
     */
    public static int pixelFromDp(int dp) {
        final float density = Android.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: at density 1.5, 3 dp gives 4.5 + 0.5, so 5 pixels.
        return (int) (dp * density + 0.5f);
    }
}
