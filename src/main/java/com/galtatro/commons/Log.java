/*
 * Each static method passes its message on unchanged, at the matching level, to one shared
 * ILogOutput, so callers need no instance and every level goes to the same place.
 */
package com.galtatro.commons;

import com.galtatro.android.mkcommons.AndroidLogOutput;
import com.galtatro.commons.logoutput.ILogOutput;

/**
 * Static entry point for logging. Every level is handed on to one ILogOutput, so where the lines
 * end up is decided by that output alone.
 */
public class Log {

    /**
     * Chosen once when the class loads, and nothing can replace it, so every call in the process
     * goes to this AndroidLogOutput.
     */
    private static final ILogOutput logOutput = new AndroidLogOutput();

    public static void verbose(String message) {
        logOutput.verbose(message);
    }

    public static void debug(String message) {
        logOutput.debug(message);
    }

    public static void info(String message) {
        logOutput.info(message);
    }

    public static void warning(String message) {
        logOutput.warning(message);
    }

    public static void error(String message) {
        logOutput.error(message);
    }
}
