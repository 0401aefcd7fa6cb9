/*
 * The consent, geo and config parts' preference store: one SharedPreferences file of the app.
 * Missing values read as -1 (int), 0 (long), "" (String) and false (boolean).
 */
package com.zenratra.auth.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    /**
     * One cached instance, replaced whenever a call brings a different application context; every
     * instance reads the same "zsdk_prefs" file.
     */
    private static SharedPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("zsdk_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot both build an instance. The application context is
     * preferred so the cached instance does not hold on to an Activity; if getApplicationContext
     * returns null, the given context is used. Contexts are compared by identity.
     */
    public static synchronized SharedPrefs getInstance(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SharedPrefs(app);
        }
        return instance;
    }

    /**
     * A missing key reads as -1, so a stored -1 cannot be told from an absent one; use
     * getIntOrDefault when -1 is a real value.
     */
    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public int getIntOrDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    /**
     * Likewise, a stored empty string reads the same as a missing key.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Each put opens its own editor and calls apply: the new value is readable at once, but it is
     * written to disk asynchronously, and several puts are separate commits.
     */
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Same as putString.
     */
    public void putValue(String key, String value) {
        putString(key, value);
    }
}
