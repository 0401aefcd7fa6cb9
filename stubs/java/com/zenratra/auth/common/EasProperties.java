/*
 * Stand-in for the Easpro analytics SDK's common properties, sent with each purchase check: the
 * few device facts the app itself knows.
 */
package com.zenratra.auth.common;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class EasProperties {
    public static JSONObject collect(Context context) throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("#app_id", context.getPackageName());
        properties.put("#os", "Android");
        properties.put("#os_version", Build.VERSION.RELEASE);
        properties.put("#device_model", Build.MODEL);
        return properties;
    }
}
