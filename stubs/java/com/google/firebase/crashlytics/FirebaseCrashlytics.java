/*
 * Stand-in for Firebase Crashlytics (not served outside Google's repository). Custom keys are kept
 * and each recorded log line goes to logcat under the tag FirebaseCrashlytics with the keys.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> keys = new TreeMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
        Log.i("FirebaseCrashlytics", "key " + key + "=" + value);
    }

    public synchronized void log(String message) {
        Log.i("FirebaseCrashlytics", "log " + message + " keys=" + keys);
    }
}
