/*
 * Keeps one process-wide Application that LayoutUtil, PersistentSettings, ResourceUtil, SystemUtil
 * and ViewUtil all read through getApplication, so setApplication must run before any of them is
 * used.
 */
package com.galtatro.android.mkcommons;

import android.app.Application;

/**
 * Holds the running Application, so code without a Context of its own can reach resources,
 * services and settings. The Application registers itself when it is created.
 */
public class Android {

    private static Application application = null;

    public static void setApplication(Application application) {
        Android.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Throws NullPointerException while no Application has been set.
     */
    public static String getPackageName() {
        return application.getPackageName();
    }
}
