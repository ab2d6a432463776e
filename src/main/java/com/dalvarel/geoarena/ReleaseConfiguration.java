/*
 * Gathers the build settings that must change for a release, and a check that reports with
 * warnings each one still set for development.
 */
package com.dalvarel.geoarena;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.galtatro.commons.Log;

/**
 * What differs between a development and a release build.
 */
public class ReleaseConfiguration {

    /**
     * The game server's base URL. During development it is the stand-in server on this machine
     * (stubs/gameserver); a release needs the real one.
     */
    public static final String SERVER_BASE_URL = "http://localhost:8642/api/";

    /**
     * Answers whether this build is fit for release, with a warning for each thing that is not.
     */
    public static boolean isReadyForRelease(Context context) {
        // Every check runs even after an earlier one fails, so the log lists all problems in one
        // pass instead of only the first.
        boolean isReady = true;
        if (SERVER_BASE_URL.contains("localhost")) {
            Log.warning("Not ready for release: the server is on localhost (" + SERVER_BASE_URL + ").");
            isReady = false;
        }
        // FLAG_DEBUGGABLE is set in the installed app's info when the build marks the app as
        // debuggable.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.warning("Not ready for release: the app is debuggable.");
            isReady = false;
        }
        return isReady;
    }
}
