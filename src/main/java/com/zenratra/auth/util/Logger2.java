/*
 * The account, archive, billing and game-code parts' logger: lines go to logcat under one tag, and
 * the debug ones only while debug logging is on.
 */
package com.zenratra.auth.util;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "YFSDK";
    /**
     * The field is volatile so that a setDebug on one thread is seen by loggers on other threads.
     * It is false until setDebug(true) is called.
     */
    private static volatile boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Returns the same flag as isDebug; the two are interchangeable.
     */
    public static boolean isEnabled() {
        return debug;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    /**
     * Only this debug level is gated by the flag; info, warn and error always reach logcat.
     * String.valueOf logs a null message as the text null.
     */
    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs the throwable's toString as the message, with its stack trace attached. logException,
     * logError and printException all end here.
     */
    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        error(e);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void printException(Throwable e) {
        error(e);
    }
}
