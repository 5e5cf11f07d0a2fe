/*
 * Writes to logcat at debug, info or error level; the one-argument forms use the tag norterix.
 */
package com.norterix.utils;

import android.util.Log;

/**
 * The app's log, written to logcat.
 */
public class Logger {
    private static final String TAG = "norterix";

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }
}
