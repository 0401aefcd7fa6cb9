/* The account's persistent state in private SharedPreferences: device id, migration marker and the two user records (JSON). */
package com.zenratra.auth.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.m.YFUser;

/**
 * All state is static and lives in one private preferences file; init must run before any other
 * method, since each accessor dereferences prefs and would throw a NullPointerException while it
 * is still null.
 */
public abstract class SettingsCache {
    private static final Gson GSON = new Gson();
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Taking the application context means the static field keeps no reference to whatever
        // Activity or other Context was passed in.
        prefs = context.getApplicationContext().getSharedPreferences("auth_settings", Context.MODE_PRIVATE);
    }

    public static String getDeviceId() {
        // An id that was never stored reads as the empty string, not null.
        return prefs.getString("device_id", "");
    }

    public static void setDeviceId(String deviceId) {
        // apply writes to disk in the background, but a following getDeviceId in the same process
        // already sees the new value.
        prefs.edit().putString("device_id", deviceId).apply();
    }

    public static boolean isUserMoved() {
        return prefs.getBoolean("user_moved", false);
    }

    public static void setUserMoved(boolean moved) {
        prefs.edit().putBoolean("user_moved", moved).apply();
    }

    public static YFUser loadCurrentUser() {
        String json = prefs.getString("current_user", null);
        // A missing key returns null without calling Gson.
        return json == null ? null : GSON.fromJson(json, YFUser.class);
    }

    public static void clearCurrentUser() {
        prefs.edit().remove("current_user").apply();
    }

    public static YFAutoUser loadAutoUser() {
        String json = prefs.getString("auto_user", null);
        return json == null ? null : GSON.fromJson(json, YFAutoUser.class);
    }

    public static void saveAutoUser(YFAutoUser user) {
        if (user == null) {
            // Saving null removes the key, so a later loadAutoUser returns null rather than an
            // empty user.
            clearAutoUser();
        } else {
            prefs.edit().putString("auto_user", GSON.toJson(user)).apply();
        }
    }

    public static void clearAutoUser() {
        prefs.edit().remove("auto_user").apply();
    }

    public static void putValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Removes key and returns what it held, or defValue. */
    public static String removeValue(String key, String defValue) {
        // Reading before removing is what lets the caller get back the value that was stored, or
        // defValue when the key was absent.
        String value = prefs.getString(key, defValue);
        prefs.edit().remove(key).apply();
        return value;
    }
}
