/* The consent, config and network parts' logger: lines go to logcat, the plain ones only while debug logging is on. */
package com.zenratra.auth.util;

import android.util.Log;

public class Logger3 {
    private static final String TAG = "ZSDK";
    private static volatile boolean debugEnabled;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void log(String msg) {
        if (debugEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
