/* Reads the application's <meta-data> values from the manifest. */
package com.zenratra.auth.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtils {
    /** The raw value (String, Integer, Boolean...) or null when the key or the context is missing. */
    public static Object getMetaDataValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The value as text, or null when it is missing. */
    public static String getMetaData(Context context, String key) {
        Object value = getMetaDataValue(context, key);
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getBooleanMeta(Context context, String key) {
        return Boolean.parseBoolean(getMetaData(context, key));
    }
}
