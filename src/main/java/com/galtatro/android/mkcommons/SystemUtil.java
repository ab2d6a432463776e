/*
 * Reports screen size and network state and hides the soft keyboard, each method fetching what it
 * needs from the Application held by Android.
 */
package com.galtatro.android.mkcommons;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtil {

    /**
     * The size of the screen in pixels.
     */
    public static Point getScreenSize() {
        final DisplayMetrics metrics = Android.getApplication().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * True when a network connection is up; it says nothing about whether a server answers.
     */
    public static boolean isOnline() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) Android.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo answers null when there is no default network, which counts as
        // offline.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideKeyboardForView(View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) Android.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies its window token, which picks the window whose keyboard is
        // hidden; flags of 0 hide it even when it was shown on purpose.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
