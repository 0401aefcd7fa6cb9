/*
 * Stand-in for the AppsFlyer and Adjust SDKs' device ids: the AppsFlyer id is made once per app
 * install (kept in preferences), the Adjust id exists once initAdjust has run.
 */
package com.zenratra.auth.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIds {
    private static volatile String adjustId;

    public static String getAppsFlyerId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("standin_appsflyer", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    public static void initAdjust() {
        if (adjustId == null) {
            adjustId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static boolean isAdjustIdMissing() {
        return adjustId == null;
    }

    public static String getAdjustId() {
        return adjustId;
    }
}
