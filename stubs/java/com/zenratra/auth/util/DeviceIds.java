/*
 * Stand-in for the AppsFlyer and Adjust SDKs' device ids: the AppsFlyer id is made once per app
 * install (kept in preferences); the Adjust id is the Adjust SDK's, there once AdjustSDK started it.
 */
package com.zenratra.auth.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;

import java.util.UUID;

public class DeviceIds {
    public static String getAppsFlyerId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("standin_appsflyer", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /** The Adjust SDK is started by AdjustSDK with the app's settings; there is nothing to start here. */
    public static void initAdjust() {
    }

    public static boolean isAdjustIdMissing() {
        return Adjust.getAdid() == null;
    }

    public static String getAdjustId() {
        return Adjust.getAdid();
    }
}
