/*
 * Maps each ILogOutput level onto the matching android.util.Log call, all under the same tag, so
 * the shared logging code can print to logcat.
 */
package com.galtatro.android.mkcommons;

import com.galtatro.commons.logoutput.ILogOutput;

/**
 * Writes every level to android.util.Log under one tag, so the lines show in logcat.
 */
public class AndroidLogOutput implements ILogOutput {

    private static final String TAG = "Log";

    @Override
    public void debug(String message) {
        // String.valueOf turns a null message into the text null, so it is logged instead of being
        // handed on as null; the other levels do the same.
        android.util.Log.d(TAG, String.valueOf(message));
    }

    @Override
    public void error(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    @Override
    public void info(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    @Override
    public void verbose(String message) {
        android.util.Log.v(TAG, String.valueOf(message));
    }

    @Override
    public void warning(String message) {
        android.util.Log.w(TAG, String.valueOf(message));
    }
}
